package com.example.administrator.emu_fba.model;

/**
 * Reply of the install and play-log reports; field names match the JSON keys.
 */
public class InstallInfo {

    private int code;
    private String status;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
