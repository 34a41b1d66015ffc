/*
 * A media file that the video picker found; it adds no fields of its own.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class VideoFileBean extends MediaFileBean {
}
