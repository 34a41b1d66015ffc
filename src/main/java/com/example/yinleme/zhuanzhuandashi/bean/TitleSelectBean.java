/*
 * A title paired with whether it is selected; it has no logic.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class TitleSelectBean {
    public String title;
    public boolean isCheck;
}
