/*
 * Reads the JSON lists saved under saveVideoList and saveAudioList in SPUtils and drops entries
 * whose file is gone. It tags each remaining entry with its kind and merges both lists into one
 * RecyclerView. A tap hands the item to open(), which picks a viewer by kind and extension.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.FileProvider
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.MyFilesBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.File

/** All saved converted files, newest first; a tap opens a file as the my page does. */
class MyFileActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_file)
        initTitle("我的文件")
        // The anonymous TypeToken subclass keeps the List<MyFilesBean> element type that erasure
        // would lose, so Gson builds beans rather than maps.
        val listType = object : TypeToken<List<MyFilesBean>>() {}.type
        val files = listOf("saveVideoList" to "video", "saveAudioList" to "audio").flatMap { (key, kind) ->
            val json = spUtils.getString(key)
            // An empty string means nothing was saved under that key, so the key adds no items.
            if (json.isEmpty()) emptyList()
            else Gson().fromJson<List<MyFilesBean>>(json, listType).filter { File(it.path).exists() }.onEach { it.type = kind }
        }.sortedByDescending { it.time }
        val rv = findViewById<RecyclerView>(R.id.activity_my_file_rv)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = object : BaseQuickAdapter<MyFilesBean, BaseViewHolder>(R.layout.item_my_file_list, files) {
            override fun convert(helper: BaseViewHolder?, item: MyFilesBean?) {
                helper!!.setText(R.id.item_my_file_name, item!!.name)
                    .setText(R.id.item_my_file_time, TimeUtils.millis2String(item.time))
                helper.itemView.setOnClickListener { open(item) }
            }
        }
    }

    fun open(item: MyFilesBean) {
        // The kind is tested before the name, so an audio entry always goes to AudioYuLanActivity;
        // a video named clip.GIF matches through lowercase() and opens in VideoYuLanActivity.
        startActivity(when {
            item.type == "audio" -> Intent(this, AudioYuLanActivity::class.java).putExtra("path", item.path)
            item.name.lowercase().endsWith(".gif") -> Intent(this, VideoYuLanActivity::class.java).putExtra("path", item.path)
            else -> Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(this, "$packageName.fileprovider", File(item.path)), "video/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        })
    }
}
