/*
 * Offers a single button that wipes the default SPUtils store that App and every BaseActivity
 * share, so the guest and user conversion counts restart at zero together with the login.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.widget.TextView

import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent

/** Withdraws consent (XiaoMi channel): clears the saved preferences, the login among them, and closes the app. */
class CheHuiActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_che_hui)
        initTitle("撤回同意")
        findViewById<TextView>(R.id.activity_che_hui_ok).setOnClickListener {
            spUtils.clear()
            // finishAffinity closes this activity and those below it in the task.
            finishAffinity()
        }
    }
}
