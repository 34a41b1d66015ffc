/*
 * Fills the profile page from the "head", "name", "phone" and "vipTimeText" extras; the page
 * fetches nothing itself. Logout empties the stored token and posts MyEvent("logout") before
 * closing, so screens that listen can switch to their logged-out state.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.text.Html
import android.widget.TextView

import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.event.MyEvent
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils

import org.greenrobot.eventbus.EventBus

/** The logged-in user's head, name, phone and member text, and logout. */
class PersonalInforActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_infor)
        initTitle("个人信息")
        ImageLoadUtils.loadCircleCropImage(intent.getStringExtra("head"), findViewById(R.id.activity_personal_infor_head), R.mipmap.no_login_head)
        findViewById<TextView>(R.id.activity_personal_infor_name).text = "昵称：" + intent.getStringExtra("name")
        findViewById<TextView>(R.id.activity_personal_infor_phone).text = "手机号：" + intent.getStringExtra("phone")
        // The member text is HTML, as on the order page.
        findViewById<TextView>(R.id.activity_personal_infor_vip).text = Html.fromHtml(intent.getStringExtra("vipTimeText") ?: "")
        findViewById<TextView>(R.id.activity_personal_infor_logout).setOnClickListener {
            // Assigning "" goes through App.setToken into SPUtils; getToken then returns "", which
            // callers such as VideoDetailsActivity treat as a guest.
            mApp.token = ""
            EventBus.getDefault().post(MyEvent("logout", ""))
            finish()
        }
    }
}
