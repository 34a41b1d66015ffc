/*
 * Shows the app's name from R.string.title_name and its installed version as "V " followed by the
 * version name that AppUtils reads from the package.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.widget.TextView

import com.blankj.utilcode.util.AppUtils
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent

class AboutActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        // initTitle needs layout_title_bar in the content view, so it comes after setContentView.
        initTitle("关于我们")
        findViewById<TextView>(R.id.activity_about_name).text = getString(R.string.title_name)
        findViewById<TextView>(R.id.activity_about_version).text = "V " + AppUtils.getAppVersionName()
    }
}
