/*
 * A plain holder whose fields the audio picker fills; it has no logic.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

/** One day of found files: the day's label, the day as yyyyMMdd and its files. */
public class AudioFileBean2 {
    public String data;
    public long time;
    public List<AudioFileBean> list;
}
