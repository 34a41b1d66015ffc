/*
 * Gson fills the public fields by name from the server's JSON. Every value inside Data, Vip and
 * PackageAuth is kept as a String, flags and numbers included, so callers compare or parse text.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/** The server's answer to login and getMy. */
public class MyBean {
    public int code;
    /** Shown when the request gets no answer; a server answer sets its own. */
    public String msg = "获取我的信息失败!";
    public Data data;

    public static class Data {
        /**
         * Unlike its siblings this field is private, so it is read through getUser_id; Gson still
         * sets it by reflection.
         */
        private String user_id;
        public String nickname;
        public String avatar;
        public String mobile;
        public String isvip;
        public String vip_type;
        public String vip_times;
        public String free_times;
        public String have_singleday_package;
        public String token;
        public Vip vip;

        public String getUser_id() {
            return user_id;
        }
    }

    public static class Vip {
        public String name;
        /** End of the membership, in seconds. */
        public String exptime;
        public PackageAuth package_auth;
    }

    public static class PackageAuth {
        public String file_maxsize;
        public String file_limit_num;
        public String have_watermark;
        public String table_merge;
        public String batch_process;
    }
}
