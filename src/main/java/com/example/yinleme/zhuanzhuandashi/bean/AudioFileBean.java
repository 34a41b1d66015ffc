/*
 * A media file that the audio picker found; it adds no fields of its own.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class AudioFileBean extends MediaFileBean {
}
