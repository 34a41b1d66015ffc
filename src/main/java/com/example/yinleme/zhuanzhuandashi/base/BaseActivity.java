/*
 * Gives every screen the same set-up: the shared App and SPUtils handles, a presenter built in
 * onCreate by the subclass's createPresenter, the title bar, one reusable loading dialog and the
 * member hint. Subclasses call super.onCreate first, then setContentView, then initTitle.
 */
package com.example.yinleme.zhuanzhuandashi.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.R;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity;
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;

public abstract class BaseActivity<P extends BasePresent> extends AppCompatActivity {
    /**
     * Read when the activity object is built, which happens after App.onCreate has set the
     * instance.
     */
    protected App mApp = App.getApp();
    /**
     * The default SPUtils store, the same one App keeps the token in, so clearing it resets the
     * counters and the token together.
     */
    protected SPUtils spUtils = SPUtils.getInstance();
    protected P mPresenter;
    private ProgressDialog loadingDialog;

    protected abstract P createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
    }

    /** Sets up layout_title_bar: the status bar spacer, the title and the back button. */
    protected void initTitle(String title) {
        // Looks up views of the content layout, so it only works after setContentView.
        findViewById(R.id.layout_status_height).getLayoutParams().height = MyUtils.getStatusBarHeight(this);
        ((TextView) findViewById(R.id.title_text)).setText(title);
        findViewById(R.id.title_back).setOnClickListener(v -> finish());
    }

    public void showDialog() {
        // One dialog is created lazily and reused; it can't be cancelled, so only dismissDialog
        // hides it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中...");
            loadingDialog.setCancelable(false);
        }
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    public void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** Tells the user that the free conversions are used up; its button opens the member offer. */
    public void showVipHintDialog(String type) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("免费转换次数已用完，开通会员后可继续使用")
                .setPositiveButton("开通会员", (dialog, which) -> startActivity(new Intent(this, OpenVipActivity.class)))
                .setNegativeButton("取消", null)
                .show();
    }
}
