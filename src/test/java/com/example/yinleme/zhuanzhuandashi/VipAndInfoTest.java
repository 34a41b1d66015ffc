/*
 * Drives the app under Robolectric through its My tab: buying a membership through the billing
 * stub, opening the about, privacy, agreement, customer-service and order screens, and withdrawing
 * consent. Each test starts from TestSupport.fresh() and reaches the My tab through myPage. After
 * a click, follow picks up the activity that the click started. The paid flag in BillingStandIn is
 * static and shared by every test, so the teardown puts it back to unpaid.
 */
package com.example.yinleme.zhuanzhuandashi;

import static com.example.yinleme.zhuanzhuandashi.TestSupport.click;
import static com.example.yinleme.zhuanzhuandashi.TestSupport.follow;
import static com.example.yinleme.zhuanzhuandashi.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.AboutActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CheHuiActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CustomerServiceActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.LookTextActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OrderRecordActivity;
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import billing.BillingStandIn;

@RunWith(RobolectricTestRunner.class)
public class VipAndInfoTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
    }

    @After
    public void unpaid() {
        // The flag outlives the test. Without this reset, a test that set it to paid would make
        // purchases in later tests succeed.
        BillingStandIn.setPaidForTest(false);
    }

    /**
     * Each call starts MainActivity again and switches to the My tab, so state set before the
     * call, such as a token, is seen when the page is built.
     */
    private static MainActivity myPage() {
        MainActivity main = TestSupport.startApp();
        click(main, R.id.main_tab_my);
        return main;
    }

    @Test
    public void anUnpaidPurchaseChangesNothingAndAPaidOneMakesTheUserAMember() {
        MainActivity main = myPage();
        click(main, R.id.fragment_my_vip1);
        OpenVipActivity offer = follow(OpenVipActivity.class);
        assertEquals("年度会员", text(offer, R.id.activity_open_vip_name));
        click(offer, R.id.activity_open_vip_buy);
        // With the stub unpaid, the offer screen stays open and the My page's membership button
        // keeps its unbought label.
        assertEquals("支付未完成!", TestSupport.toast());
        assertFalse(offer.isFinishing());
        assertEquals("立即开通", text(main, R.id.fragment_my_vip1));

        // The same buy button is pressed a second time, now answering paid.
        BillingStandIn.setPaidForTest(true);
        click(offer, R.id.activity_open_vip_buy);
        assertTrue(offer.isFinishing());
        // A paid purchase records the package name in App.goodsName, relabels the button and hides
        // the ad row.
        assertEquals("年度会员", App.goodsName);
        assertEquals("续费会员", text(main, R.id.fragment_my_vip1));
        assertEquals(View.GONE, main.findViewById(R.id.fragment_my_ad).getVisibility());
    }

    @Test
    public void theMyPagesEntriesOpenTheirScreensWithTheirTexts() {
        MainActivity main = myPage();
        click(main, R.id.fragment_my_guanyu);
        AboutActivity about = follow(AboutActivity.class);
        // The name and version are two views, joined with a space to compare against one string.
        assertEquals("音视频格式转换 V 1.0.0", text(about, R.id.activity_about_name) + " " + text(about, R.id.activity_about_version));
        click(main, R.id.fragment_my_yinsi);
        LookTextActivity privacy = follow(LookTextActivity.class);
        assertEquals("隐私政策", text(privacy, R.id.title_text));
        assertTrue(text(privacy, R.id.activity_look_text_text).startsWith("我们只在本机读取"));
        click(main, R.id.fragment_my_xieyi);
        assertTrue(text(follow(LookTextActivity.class), R.id.activity_look_text_text).startsWith("欢迎使用本应用"));
        click(main, R.id.fragment_my_kefu);
        assertTrue(TestSupport.shownTexts(follow(CustomerServiceActivity.class).getWindow().getDecorView())
                .contains(main.getString(R.string.customer_service_text)));

        // Without a token, the order entry opens the login dialog instead of the order screen.
        click(main, R.id.fragment_my_dingdan);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_login_mobile).isShown());
        // Logs in through the API directly; blockingFirst waits for the first response, whose
        // token is stored.
        App.getApp().setToken(ApiManage.getApi().login("13800000001", "1234").blockingFirst().data.token);
        MainActivity member = myPage();
        // The label changes only once the member state has arrived, so the test waits for it
        // rather than checking at once.
        TestSupport.waitFor(() -> text(member, R.id.fragment_my_vip1).equals("续费会员"));
        click(member, R.id.fragment_my_dingdan);
        assertEquals("套餐：年度会员", text(follow(OrderRecordActivity.class), R.id.activity_order_record_name));
    }

    @Test
    public void withdrawingConsentShowsOnlyOnTheXiaoMiChannelAndClearsTheLogin() {
        // On the default channel the withdrawal entry is hidden.
        assertEquals(View.GONE, myPage().findViewById(R.id.fragment_my_chehui).getVisibility());

        // Rewrites the UMENG_CHANNEL meta-data in the package info Robolectric serves. This must
        // come before myPage, which builds the page that reads it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData.putString("UMENG_CHANNEL", "xiaomi");
        // A token is set so the test can see the withdrawal clear it to the empty string.
        App.getApp().setToken("token");
        MainActivity main = myPage();
        click(main, R.id.fragment_my_chehui);
        CheHuiActivity cheHui = follow(CheHuiActivity.class);
        click(cheHui, R.id.activity_che_hui_ok);
        assertTrue(cheHui.isFinishing());
        assertEquals("", App.getApp().getToken());
    }
}
