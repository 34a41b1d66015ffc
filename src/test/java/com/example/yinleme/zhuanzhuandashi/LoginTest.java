/*
 * Drives the my tab's login flow against the stub API server that TestSupport.fresh starts before
 * each test. myPage opens the app on the my tab, submitLogin fills and confirms the login dialog,
 * and loggedIn waits for the dialog to close and the user's details to arrive, then reads four
 * texts in a fixed order. The tests then check three kinds of user, the refusals shown as toasts,
 * keeping the login across a new MainActivity, and logging out from the personal information
 * screen. The saved token in App is the state the steps share, so each test clears or sets it
 * before the next step.
 */
package com.example.yinleme.zhuanzhuandashi;

import static com.example.yinleme.zhuanzhuandashi.TestSupport.click;
import static com.example.yinleme.zhuanzhuandashi.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PersonalInforActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() throws Exception {
        // Starts each test with the server running and preferences emptied, so no token from an
        // earlier test makes the my page start logged in.
        TestSupport.fresh();
    }

    private static MainActivity myPage() {
        MainActivity main = TestSupport.startApp();
        click(main, R.id.main_tab_my);
        return main;
    }

    /**
     * Clicking the head layout must have shown the login dialog, because the latest AlertDialog is
     * taken as that dialog. The dialog is returned so a caller can check it stays open after a
     * refusal.
     */
    private static AlertDialog submitLogin(MainActivity main, String mobile, String code) {
        click(main, R.id.fragment_my_head_layout1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_login_mobile)).setText(mobile);
        ((EditText) dialog.findViewById(R.id.dialog_login_code)).setText(code);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        return dialog;
    }

    /** Name, ID, member text and the member button of the my page once the user's information is in. */
    private static List<String> loggedIn(MainActivity main, String mobile, String code) {
        AlertDialog dialog = submitLogin(main, mobile, code);
        // All three parts are needed because the details fill in after the request answers: a
        // closed dialog alone can be seen before the "ID:" text or the second line is set.
        TestSupport.waitFor(() -> !dialog.isShowing() && text(main, R.id.fragment_my_time1).startsWith("ID:")
                && !text(main, R.id.fragment_my_time2).isEmpty());
        return Arrays.asList(text(main, R.id.fragment_my_name1), text(main, R.id.fragment_my_time1),
                text(main, R.id.fragment_my_time2), text(main, R.id.fragment_my_vip1));
    }

    @Test
    public void aLoginThroughTheDialogShowsThatUserAndSurvivesARestart() {
        MainActivity main = myPage();
        // The seconds value is multiplied by 1000 because format takes milliseconds; it is
        // formatted in the JVM's default time zone.
        String until = "有效期至" + new SimpleDateFormat("yyyy-MM-dd").format(1924876800L * 1000);
        assertEquals(Arrays.asList("包月会员", "ID:10001", until, "续费会员"), loggedIn(main, "13800000001", "1234"));
        // The ad view is hidden once this user's details are shown.
        assertEquals(View.GONE, main.findViewById(R.id.fragment_my_ad).getVisibility());

        // A second MainActivity in the same test shows the user again only if the login was kept
        // in saved state; the wait covers the details request.
        MainActivity restarted = myPage();
        TestSupport.waitFor(() -> text(restarted, R.id.fragment_my_name1).equals("包月会员"));
    }

    @Test
    public void theMyPageShowsEachKindOfUserAndTheServersRefusals() {
        assertEquals(Arrays.asList("按次会员", "ID:10002", "会员：剩余8次", "立即开通"), loggedIn(myPage(), "13800000002", "2345"));
        // Emptying the token makes the next my page start logged out, so its head click opens the
        // login dialog again.
        App.getApp().setToken("");
        assertEquals(Arrays.asList("普通用户", "ID:10003", "您尚不是会员", "立即开通"), loggedIn(myPage(), "13800000003", "3456"));

        App.getApp().setToken("");
        MainActivity main = myPage();
        // Empty fields are refused with a toast at once, without a request, so no wait is needed
        // after the click.
        submitLogin(main, "", "");
        assertEquals("请输入手机号!", TestSupport.toast());
        AlertDialog refused = submitLogin(main, "13800000001", "0000");
        // The wrong code is refused by the server. The toast comes after the reply, the dialog
        // stays open, and the name keeps its logged-out text.
        TestSupport.waitFor(() -> "验证码错误".equals(TestSupport.toast()));
        assertTrue(refused.isShowing());
        assertEquals("立即登录", text(main, R.id.fragment_my_name1));

        // An unknown token makes the details request answer with a re-login toast.
        App.getApp().setToken("expired");
        myPage();
        TestSupport.waitFor(() -> "请重新登录!".equals(TestSupport.toast()));

        // Errors that reach RxJava's global handler are collected here instead of being thrown, so
        // the test can show that the failed request was handled inside its own chain.
        List<Throwable> unhandled = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(unhandled::add);
        // With the server stopped, the details request cannot connect; the next test's fresh
        // starts the server again.
        TestSupport.stopServer();
        myPage();
        TestSupport.waitFor(() -> "获取我的信息失败!".equals(TestSupport.toast()));
        assertEquals(Collections.emptyList(), unhandled);
        // Puts back the default global handler so the next test does not add to this list.
        RxJavaPlugins.setErrorHandler(null);
    }

    @Test
    public void personalInformationShowsTheUserAndLogoutReturnsTheMyPageToLogin() {
        MainActivity main = myPage();
        loggedIn(main, "13800000003", "3456");
        // While logged in, the head click opens the personal information screen instead of the
        // login dialog.
        click(main, R.id.fragment_my_head1);
        PersonalInforActivity infor = TestSupport.follow(PersonalInforActivity.class);
        assertEquals(Arrays.asList("昵称：普通用户", "手机号：13800000003", "您尚不是会员"), Arrays.asList(
                text(infor, R.id.activity_personal_infor_name), text(infor, R.id.activity_personal_infor_phone),
                text(infor, R.id.activity_personal_infor_vip)));

        // Logging out finishes the screen, empties the token and resets the my page behind it
        // without a restart.
        click(infor, R.id.activity_personal_infor_logout);
        assertTrue(infor.isFinishing());
        assertEquals("", App.getApp().getToken());
        assertEquals(Arrays.asList("立即登录", "登录后畅享更多功能", "立即开通"), Arrays.asList(text(main, R.id.fragment_my_name1),
                text(main, R.id.fragment_my_time1), text(main, R.id.fragment_my_vip1)));
        click(main, R.id.fragment_my_head1);
        // After logout the head click shows the login dialog again, proving the logged-out state
        // took effect.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_login_mobile).isShown());
    }
}
