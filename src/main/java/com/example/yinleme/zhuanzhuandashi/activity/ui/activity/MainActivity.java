/*
 * Hosts the two tabs and the phone login. Both fragments are built once with the activity, and
 * current records which one is visible, so a tab keeps its state while the other is shown. The
 * login dialog sends the mobile and code through ApiManage on an io thread and stores the token
 * and profile on App. It then posts MyEvent("login") so listening screens refresh, and asks
 * MyFragment to reload the user's details.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.R;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.HomePageFragment;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.MyFragment;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;
import com.example.yinleme.zhuanzhuandashi.base.BasePresent;
import com.example.yinleme.zhuanzhuandashi.event.MyEvent;
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage;
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** The launcher: the tabs 首页 and 我的, switched by show/hide so that the fragments' onHiddenChanged runs. */
public class MainActivity extends BaseActivity<BasePresent> {
    private final HomePageFragment homePageFragment = new HomePageFragment();
    private final MyFragment myFragment = new MyFragment();
    /**
     * Null until the first showTab, which onCreate calls with the home tab.
     */
    private Fragment current;

    @Override
    protected BasePresent createPresenter() {
        return new BasePresent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.main_tab_home).setOnClickListener(v -> showTab(homePageFragment));
        findViewById(R.id.main_tab_my).setOnClickListener(v -> showTab(myFragment));
        showTab(homePageFragment);
    }

    private void showTab(Fragment fragment) {
        // A tap on the tab already visible does nothing, so no empty transaction is committed and
        // the colours are not reset.
        if (fragment == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            transaction.hide(current);
        }
        // The first visit adds the fragment into main_container; later visits only show it,
        // because adding a fragment that is already added would throw.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.main_container, fragment);
        }
        transaction.commit();
        // current is set at once even though commit runs later, so a second quick tap on the same
        // tab is already ignored.
        current = fragment;
        ((TextView) findViewById(R.id.main_tab_home)).setTextColor(getResources().getColor(
                fragment == homePageFragment ? R.color.theme : R.color.text_grey));
        ((TextView) findViewById(R.id.main_tab_my)).setTextColor(getResources().getColor(
                fragment == myFragment ? R.color.theme : R.color.text_grey));
    }

    /** Login by mobile and code; on success the token is saved and MyEvent("login") posted. */
    public void showloginDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_login, null);
        EditText mobile = view.findViewById(R.id.dialog_login_mobile);
        EditText code = view.findViewById(R.id.dialog_login_code);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("手机号登录")
                .setView(view)
                .setPositiveButton("登录", null)
                .setNegativeButton("取消", null)
                .show();
        // set after show, so that a refused login keeps the dialog open
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Only an empty mobile is refused here; the code field is sent as typed and the server
            // decides.
            if (mobile.getText().toString().isEmpty()) {
                MyToastUtils.showToast("请输入手机号!");
                return;
            }
            showDialog();
            ApiManage.getApi().login(mobile.getText().toString(), code.getText().toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bean -> {
                        dismissDialog();
                        // A refusing code and a missing data block both show the server's msg and
                        // leave the dialog open for another try.
                        if (bean.code != 1 || bean.data == null) {
                            MyToastUtils.showToast(bean.msg);
                            return;
                        }
                        // The token is saved before the event is posted, so listeners that read
                        // mApp.getToken() already see the user as logged in.
                        mApp.setToken(bean.data.token);
                        mApp.setUserId(bean.data.getUser_id());
                        App.name = bean.data.nickname;
                        App.head = bean.data.avatar;
                        App.isVip = bean.data.isvip;
                        App.mobile = bean.data.mobile;
                        dialog.dismiss();
                        EventBus.getDefault().post(new MyEvent("login", ""));
                        // the member text comes with the user's full information
                        myFragment.getInfor();
                    }, e -> {
                        // Network and parsing errors land here, and the dialog stays open.
                        dismissDialog();
                        MyToastUtils.showToast("登录失败!");
                    });
        });
    }
}
