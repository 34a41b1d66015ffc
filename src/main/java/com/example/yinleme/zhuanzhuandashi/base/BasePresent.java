package com.example.yinleme.zhuanzhuandashi.base;

/** Presenter base of the screens; each screen makes one in createPresenter. */
public class BasePresent {
}
