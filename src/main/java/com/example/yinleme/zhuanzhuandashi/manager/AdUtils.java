/*
 * Reads the app's own manifest meta-data to tell which distribution channel the build was made
 * for.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.example.yinleme.zhuanzhuandashi.App;

public class AdUtils {
    /** True when the channel setting (the manifest's UMENG_CHANNEL meta-data) names the XiaoMi store. */
    public static boolean isXiaoMiChannel() {
        try {
            ApplicationInfo info = App.getApp().getPackageManager()
                    .getApplicationInfo(App.getApp().getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none, and getString gives null for a
            // missing key; calling equals on the literal keeps a null from throwing, so both cases
            // give false.
            return info.metaData != null && "xiaomi".equals(info.metaData.getString("UMENG_CHANNEL"));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
