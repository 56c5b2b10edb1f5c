package com.example.administrator.emu_fba.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public class DeviceInfo {

    /** The distribution channel this build is published on. */
    private static final String CHANNEL_ID = "1";

    private static final String PREFS = "device_info";
    private static final String KEY_ONLY_SIGN = "only_sign";

    public static String getChannelId() {
        return CHANNEL_ID;
    }

    /**
     * A stable id of this device: ANDROID_ID, or else a random id made once and kept in the
     * preferences.
     */
    public static String getOnlySign(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (androidId != null && !androidId.isEmpty()) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String sign = prefs.getString(KEY_ONLY_SIGN, null);
        if (sign == null) {
            sign = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ONLY_SIGN, sign).apply();
        }
        return sign;
    }

    public static String getDeviceModel(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
