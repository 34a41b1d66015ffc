/*
 * MyUtils.query fills these fields from the media database, and the subclasses add no fields.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/** A media file that a picker found. */
public class MediaFileBean {
    public String fileName;
    public long modfiedTime;
    public String path;
    public long duration;
    public long size;
}
