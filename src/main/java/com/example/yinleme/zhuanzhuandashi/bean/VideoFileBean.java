package com.example.yinleme.zhuanzhuandashi.bean;

public class VideoFileBean {
    public String fileName;
    public long modfiedTime;
    public String path;
    public long duration;
    public long size;
}
