/*
 * Shows the member package named in R.string.vip_goods_name and buys it when the button is tapped.
 * A true result from BillingStandIn.pay stores the name, informs listeners and closes the page. A
 * false result leaves the page open with a toast, so the user can try again.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.widget.TextView

import billing.BillingStandIn
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.event.MyEvent
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils

import org.greenrobot.eventbus.EventBus

/** The member offer; a paid purchase posts MyEvent("pay") with the package name. */
class OpenVipActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_vip)
        initTitle("开通会员")
        val goodsName = getString(R.string.vip_goods_name)
        findViewById<TextView>(R.id.activity_open_vip_name).text = goodsName
        findViewById<TextView>(R.id.activity_open_vip_buy).setOnClickListener {
            if (BillingStandIn.pay(goodsName)) {
                // Set before posting, so a subscriber handling the event can already read
                // App.goodsName.
                App.goodsName = goodsName
                EventBus.getDefault().post(MyEvent("pay", goodsName))
                finish()
            } else {
                MyToastUtils.showToast("支付未完成!")
            }
        }
    }
}
