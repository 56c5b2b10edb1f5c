package com.example.administrator.emu_fba.utils;

import android.util.Log;

public class DebugLog {

    private static final String TAG = "emu_fba";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
