/*
 * Holds the process-wide state that the activities read and write: the Application instance, the
 * user and member fields filled after login or a profile fetch, the free-conversion limits and the
 * storage folders. onCreate must run first, since getApp() and both paths stay unset until then.
 * Only the token is persisted, through SPUtils; the static fields start over with each new
 * process.
 */
package com.example.yinleme.zhuanzhuandashi;

import android.app.Application;
import android.os.Environment;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;

public class App extends Application {
    private static App app;

    /** Free conversions of a guest; AudioDetailsActivity, VideoDetailsActivity and VideoCompressActivity check it. */
    public static int youkecishu = 3;
    /** Free conversions of a logged-in user who is not a member. */
    public static int usercishu = 5;
    /**
     * VideoDetailsActivity.getInfor compares it with youkecishu - 1, so with the defaults the test
     * is 0 <= 2 and holds.
     */
    public static int mianfeiwenjian = 0;
    public static int MY_PERMISSION_REQUEST_CODE = 1001;

    // the member's package rights, filled from the server's package_auth
    public static int Viplimit = 0;
    public static int VipDayCiShu = 0;
    public static int VipShuiYin = 0;
    public static int VipHeBing = 0;
    public static int VipPiLiang = 0;

    public static String isVip = "0";
    public static String vip_type = "";
    public static String vip_times = "";
    public static String free_times = "";
    public static String name = "";
    public static String head = "";
    public static String buySingPack = "";
    public static String mobile = "";
    public static String vipTime = "";
    public static String vipTimeText = "";
    public static String goodsName = "";

    /** Folders on external storage, each ending in "/"; converted files are written to APP_DOWN_PATH. */
    public static String APP_CACHE_PATH = "";
    public static String APP_DOWN_PATH = "";

    /** A field, not a getter: Context has a getUserId() of its own. */
    public String userId = "";

    public static App getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        Utils.init(this);
        // For example, an external storage root of /storage/emulated/0 gives
        // /storage/emulated/0/zhuanhuan/cache/ and /storage/emulated/0/zhuanhuan/download/.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zhuanhuan/";
        APP_CACHE_PATH = root + "cache/";
        APP_DOWN_PATH = root + "download/";
    }

    /** The login token, kept in SPUtils so that a login survives a restart; "" when nobody is logged in. */
    public String getToken() {
        return SPUtils.getInstance().getString("token");
    }

    /**
     * Kotlin callers write mApp.token = "" to log out, which stores the empty string that getToken
     * then reports as nobody logged in.
     */
    public void setToken(String token) {
        SPUtils.getInstance().put("token", token);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
