package com.example.administrator.emu_fba.model;

/**
 * An installed app, a row of t_app.
 */
public class AppInfo {

    private Long keyId;
    private String packageName;

    public AppInfo(Long keyId, String packageName) {
        this.keyId = keyId;
        this.packageName = packageName;
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
