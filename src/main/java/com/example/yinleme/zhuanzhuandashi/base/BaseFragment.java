/*
 * Base of the app's fragments. It gives subclasses the app object and the shared SPUtils store,
 * and it forwards show and dismiss of the loading dialog to the hosting activity.
 */
package com.example.yinleme.zhuanzhuandashi.base;

import android.support.v4.app.Fragment;

import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.zhuanzhuandashi.App;

public class BaseFragment extends Fragment {
    protected App mApp = App.getApp();
    protected SPUtils spUtils = SPUtils.getInstance();

    /** The loading dialog is the hosting screen's. */
    public void showDialog() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity<?>) getActivity()).showDialog();
        }
    }

    /**
     * Does nothing when the fragment is detached, because getActivity is then null and fails the
     * instanceof check, or when the host is another kind of activity.
     */
    public void dismissDialog() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity<?>) getActivity()).dismissDialog();
        }
    }
}
