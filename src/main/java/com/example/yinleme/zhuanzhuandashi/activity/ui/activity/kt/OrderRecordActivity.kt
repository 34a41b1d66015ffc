/*
 * Shows the package name and the validity text passed in as the "packName" and "vipTimeText"
 * extras.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.text.Html
import android.widget.TextView

import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent

/** The member package and its validity. */
class OrderRecordActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_record)
        initTitle("订单记录")
        val packName = intent.getStringExtra("packName") ?: ""
        // A missing or empty packName reads as "暂无订单", so the line still shows 套餐：暂无订单.
        findViewById<TextView>(R.id.activity_order_record_name).text = "套餐：" + packName.ifEmpty { "暂无订单" }
        // The validity text is parsed as HTML, so markup in it renders instead of showing as tags;
        // a missing extra gives an empty line.
        findViewById<TextView>(R.id.activity_order_record_time).text = Html.fromHtml(intent.getStringExtra("vipTimeText") ?: "")
    }
}
