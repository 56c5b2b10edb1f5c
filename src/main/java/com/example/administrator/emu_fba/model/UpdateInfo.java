/*
 * Holds the result of the update check that AppRepository.checkUpdate delivers: a numeric code, a
 * status string and a nested DataBean. The DataBean carries the version, the download and backup
 * addresses, the update log and two integer flags.
 */
package com.example.administrator.emu_fba.model;

public class UpdateInfo {

    private int code;
    private DataBean data;
    private String status;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public static class DataBean {

        /**
         * versioncode is a String, while checkUpdate sends version_num built from an int, so
         * comparing the two needs a conversion.
         */
        private String versioncode;
        private String downlurl;
        /**
         * update_log is typed Object, so any value type fits.
         */
        private Object update_log;
        /**
         * is_force and is_update are ints that stay 0 when not set.
         */
        private int is_force;
        private int is_update;
        private String backupurl;

        public String getBackupurl() {
            return backupurl;
        }

        public void setBackupurl(String backupurl) {
            this.backupurl = backupurl;
        }

        public String getVersioncode() {
            return versioncode;
        }

        public void setVersioncode(String versioncode) {
            this.versioncode = versioncode;
        }

        public String getDownlurl() {
            return downlurl;
        }

        public void setDownlurl(String downlurl) {
            this.downlurl = downlurl;
        }

        public Object getUpdate_log() {
            return update_log;
        }

        public void setUpdate_log(Object update_log) {
            this.update_log = update_log;
        }

        public int getIs_force() {
            return is_force;
        }

        public void setIs_force(int is_force) {
            this.is_force = is_force;
        }

        public int getIs_update() {
            return is_update;
        }

        public void setIs_update(int is_update) {
            this.is_update = is_update;
        }
    }
}
