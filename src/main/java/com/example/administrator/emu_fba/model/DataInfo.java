package com.example.administrator.emu_fba.model;

/**
 * One play session, a row of t_data; startTime is its logical key.
 */
public class DataInfo {

    private Long keyId;
    private long startTime;
    private long onlineTime;
    private String status;
    private String phoneSign;
    private String ip;
    private String game_id;
    private String sign;

    public DataInfo(Long keyId, long startTime, long onlineTime, String status, String phoneSign,
            String ip, String game_id, String sign) {
        this.keyId = keyId;
        this.startTime = startTime;
        this.onlineTime = onlineTime;
        this.status = status;
        this.phoneSign = phoneSign;
        this.ip = ip;
        this.game_id = game_id;
        this.sign = sign;
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getOnlineTime() {
        return onlineTime;
    }

    public void setOnlineTime(long onlineTime) {
        this.onlineTime = onlineTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPhoneSign() {
        return phoneSign;
    }

    public void setPhoneSign(String phoneSign) {
        this.phoneSign = phoneSign;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
