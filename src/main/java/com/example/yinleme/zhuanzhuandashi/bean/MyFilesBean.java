/*
 * saveData sets type to "video" or "audio" and path to App.APP_DOWN_PATH plus the name.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/** A converted file, saved by MyUtils.saveData. */
public class MyFilesBean {
    public String name;
    public String path;
    public long time;
    public String type;
}
