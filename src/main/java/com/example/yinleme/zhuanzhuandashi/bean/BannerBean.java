/*
 * An empty holder type; its nested Data class declares no fields.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class BannerBean {
    public static class Data {
    }
}
