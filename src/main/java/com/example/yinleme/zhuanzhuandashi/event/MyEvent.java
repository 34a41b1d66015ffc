/*
 * A plain event that carries its kind in type and, for some kinds, a detail in name.
 */
package com.example.yinleme.zhuanzhuandashi.event;

/** Posted on EventBus: "login", "pay" with the package name, "updata", "logout". */
public class MyEvent {
    public String type;
    public String name;

    public MyEvent(String type, String name) {
        this.type = type;
        this.name = name;
    }
}
