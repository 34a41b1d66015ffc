/*
 * Shows one long text, chosen by the "title" extra, which also becomes the page title.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.widget.TextView

import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent

/** The privacy policy (title 隐私政策) or the user agreement (用户协议). */
class LookTextActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_look_text)
        val title = intent.getStringExtra("title") ?: ""
        initTitle(title)
        // Only an exact "隐私政策" picks the privacy text; any other title, including a missing extra
        // read as "", shows the agreement.
        findViewById<TextView>(R.id.activity_look_text_text).text =
            getString(if (title == "隐私政策") R.string.privacy_text else R.string.agreement_text)
    }
}
