/*
 * Shows the file named by the "path" extra in one ImageView, loaded by Glide, which plays an
 * animated GIF as an animation. The page title is the file name from MyUtils.getUrlFileName.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

/** Shows a converted .gif and its name. */
class VideoYuLanActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_yu_lan)
        val path = intent.getStringExtra("path") ?: ""
        initTitle(MyUtils.getUrlFileName(path))
        // Glide is bound to this activity, so the load stops when the page is destroyed.
        Glide.with(this).load(path).into(findViewById<ImageView>(R.id.activity_video_yu_lan_image))
    }
}
