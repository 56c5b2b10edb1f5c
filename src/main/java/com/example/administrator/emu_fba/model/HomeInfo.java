package com.example.administrator.emu_fba.model;

import java.util.List;

/**
 * Home listing response; field names match the JSON keys, so renaming them changes parsing.
 */
public class HomeInfo {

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

        private List<BannerBean> banner;
        /**
         * The page of the listing, kept as Object because its entries' shape is not fixed here.
         */
        private Object list;

        public List<BannerBean> getBanner() {
            return banner;
        }

        public void setBanner(List<BannerBean> banner) {
            this.banner = banner;
        }

        public Object getList() {
            return list;
        }

        public void setList(Object list) {
            this.list = list;
        }

        public static class BannerBean {

            private String picture;

            public String getPicture() {
                return picture;
            }

            public void setPicture(String picture) {
                this.picture = picture;
            }
        }
    }
}
