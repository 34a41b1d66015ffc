/*
 * Gson fills these public fields by name from the JSON that getOpenList returns, and code and msg
 * carry the server's status.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

/** The server's tool list for the home page. */
public class IconListBean {
    public int code;
    public String msg;
    public List<Data> data;

    public static class Data {
        public String app_flag;
        public String group;
        public String name;
        public String icon;
    }
}
