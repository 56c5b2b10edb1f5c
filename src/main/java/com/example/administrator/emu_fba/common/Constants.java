package com.example.administrator.emu_fba.common;

import com.example.administrator.emu_fba.App;

public class Constants {

    /** Base URL of the app's web API. */
    public static final String BASE_URL = "http://api.arcade-emu.example/";

    /**
     * The ROM this build plays: the last part of the package name, e.g. breakrev for
     * com.fba.breakrev.
     */
    public static String getRomName() {
        String packageName = App.getContext().getPackageName();
        return packageName.substring(packageName.lastIndexOf('.') + 1);
    }
}
