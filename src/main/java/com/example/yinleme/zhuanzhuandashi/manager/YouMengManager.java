/*
 * Sends analytics events through Umeng's MobclickAgent; the one shared instance holds no state.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/** Umeng analytics events. */
public class YouMengManager {
    private static final YouMengManager instance = new YouMengManager();

    public static YouMengManager getInstance() {
        return instance;
    }

    /** Counts a user who ran out of free conversions, by the kind of conversion. */
    public void sendVipHint(Context context, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        // Each call records one "vip_hint" event, and its type attribute lets the counts be split
        // by conversion kind.
        MobclickAgent.onEvent(context, "vip_hint", map);
    }
}
