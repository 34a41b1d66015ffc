package com.example.yinleme.zhuanzhuandashi.bean;

public class AudioFileBean {
    public String fileName;
    public long modfiedTime;
    public String path;
    public long duration;
    public long size;
}
