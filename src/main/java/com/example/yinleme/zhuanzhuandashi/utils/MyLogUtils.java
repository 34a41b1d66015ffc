/*
 * Writes debug messages to logcat under one fixed tag.
 */
package com.example.yinleme.zhuanzhuandashi.utils;

import android.util.Log;

public class MyLogUtils {
    public static void testLog(String msg) {
        Log.d("zhuanhuan", msg);
    }
}
