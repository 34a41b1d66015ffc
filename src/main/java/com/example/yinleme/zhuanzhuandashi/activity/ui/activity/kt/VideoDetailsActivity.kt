/*
 * Takes a source video path, a target extension and an output name, then converts the video with
 * FFmpeg. onCreate fixes endName either from the grid choice or from the title. The OK button
 * checks the inputs and the free-conversion rules: a guest is judged by a local counter, a
 * logged-in user by a fresh profile from getInfor. goToZhuanHuan passes its outcome to handler
 * through isSuccess, and handler records the file, raises the matching counter and closes the
 * page.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.arthenica.mobileffmpeg.FFmpeg
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.bean.TitleSelectBean
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.manager.YouMengManager
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Video format conversion. With type "videoformat" the target format is picked in the grid;
 * otherwise it is the title's format after "转", so "MOV转MP4" converts to ".mp4".
 */
class VideoDetailsActivity : BaseActivity<BasePresent>() {
    var path = ""
    var type = ""
    var types: MutableList<String> = mutableListOf("mp4", "avi", "mkv", "mov", "flv")
    var list: MutableList<TitleSelectBean> = ArrayList()
    /**
     * The output file's base name without extension; it starts as the current time in milliseconds
     * and is replaced on OK by the typed name.
     */
    var saveName = ""
    /**
     * The target extension with its leading dot, such as ".mp4"; when type is videoformat it stays
     * empty until a grid cell is tapped.
     */
    var endName = ""
    /**
     * Written by the worker thread in goToZhuanHuan and read by handler once the message arrives.
     */
    var isSuccess = false

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_details)
        path = intent.getStringExtra("path") ?: ""
        type = intent.getStringExtra("type") ?: ""
        val title = intent.getStringExtra("title") ?: ""
        initTitle(title)
        findViewById<TextView>(R.id.activity_video_details_end).text = "原始格式：" + MyUtils.getFileType(path).lowercase()
        saveName = System.currentTimeMillis().toString()
        findViewById<EditText>(R.id.activity_video_details_name).setText(saveName)
        val nameEnd = findViewById<TextView>(R.id.activity_video_details_name_end)
        val rv = findViewById<RecyclerView>(R.id.activity_video_details_rv)
        if (type == "videoformat") {
            // Until a format is tapped, the suffix label shows the source's own extension while
            // endName stays empty.
            nameEnd.text = "." + MyUtils.getFileType(path).lowercase()
            types.forEach { list.add(TitleSelectBean().apply { this.title = it }) }
            rv.layoutManager = GridLayoutManager(this, 5)
            rv.addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(10f)))
            rv.adapter = object : BaseQuickAdapter<TitleSelectBean, BaseViewHolder>(R.layout.item_video_type_list, list) {
                override fun convert(helper: BaseViewHolder?, item: TitleSelectBean?) {
                    val textView = helper!!.getView<TextView>(R.id.item_video_type_list_text)
                    textView.text = item!!.title
                    textView.background = ActivityCompat.getDrawable(this@VideoDetailsActivity,
                        if (item.isCheck) R.drawable.btn_ddd_yellow_bk_5 else R.drawable.btn_ddd_bk_5)
                    helper.itemView.setOnClickListener {
                        // The identity comparison leaves exactly one bean checked, even when two
                        // have the same title.
                        list.forEach { it.isCheck = it === item }
                        endName = ".${item.title}"
                        nameEnd.text = endName
                        // The refresh is posted rather than run inside the click, and it redraws
                        // every cell so the previous choice loses its yellow background.
                        rv.post { notifyDataSetChanged() }
                    }
                }
            }
        } else {
            // substringAfter returns the whole title when it has no "转", so a title "MP3" would
            // give ".mp3".
            endName = "." + title.substringAfter("转").lowercase()
            nameEnd.text = endName
            rv.visibility = View.GONE
        }

        findViewById<TextView>(R.id.activity_video_details_ok).setOnClickListener {
            val name = findViewById<EditText>(R.id.activity_video_details_name).text.toString()
            if (name.isEmpty()) {
                MyToastUtils.showToast("请输入文件名!")
                return@setOnClickListener
            }
            if (endName.isEmpty()) {
                MyToastUtils.showToast("请选择转换类型!")
                return@setOnClickListener
            }
            // a typed extension that is the target's is not doubled
            saveName = if (name.lowercase().endsWith(endName)) name.dropLast(endName.length) else name
            if (mApp.token.isNotEmpty()) {
                showDialog()
                getInfor()
            } else if (spUtils.getInt("youkecishu", 0) >= App.youkecishu) {
                YouMengManager.getInstance().sendVipHint(this, type)
                showVipHintDialog(type)
            } else {
                goToZhuanHuan()
            }
        }
        // Both folders are created when the page opens, before any conversion can write into
        // APP_DOWN_PATH.
        MyUtils.creatDirectory(App.APP_CACHE_PATH)
        MyUtils.creatDirectory(App.APP_DOWN_PATH)
    }

    /** FFmpeg blocks, so it runs on a worker thread; the handler takes the result on the main thread. */
    fun goToZhuanHuan() {
        showDialog()
        Thread {
            // the DV muxer takes only DV frame sizes and rates
            val target = if (endName == ".dv") arrayOf("-target", "pal-dv") else arrayOf()
            // FFmpeg.execute returns 0 on success. "-y" overwrites an existing file of the same
            // name, and the spread target options come before the output path so that they apply
            // to it.
            isSuccess = FFmpeg.execute(arrayOf("-i", path, "-y", *target, App.APP_DOWN_PATH + saveName + endName)) == 0
            handler.sendEmptyMessage(1)
        }.start()
    }

    val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            dismissDialog()
            if (!isSuccess) {
                MyToastUtils.showToast("转换失败!")
                return
            }
            // an audio target (M4A转WAV) goes to the audio list
            MyUtils.saveData(saveName + endName, System.currentTimeMillis(), endName,
                if (FilesImageManager.andio.split(",").contains(endName)) 2 else 1)
            MyToastUtils.showToast("转换完成!")
            MyToastUtils.showToast("已保存至" + App.APP_DOWN_PATH + saveName + endName)
            if (mApp.token.isNotEmpty()) {
                // A logged-in conversion raises usercishu, which getInfor compares with
                // App.usercishu; a guest conversion raises youkecishu, which the OK button checks.
                spUtils.put("usercishu", spUtils.getInt("usercishu", 0) + 1)
            } else {
                spUtils.put("youkecishu", spUtils.getInt("youkecishu", 0) + 1)
                spUtils.put("isconvertsuccess", true)
            }
            finish()
        }
    }

    /** A logged-in user converts as a member, or while the free conversions of a non-member last. */
    fun getInfor() {
        ApiManage.getApi().getMy(mApp.token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { MyBean() }
            .doOnNext {
                dismissDialog()
                val data = it.data
                if (it.code != 1) {
                    MyToastUtils.showToast(it.msg)
                } else if (data == null) {
                    MyToastUtils.showToast("获取我的信息失败!")
                } else {
                    App.isVip = data.isvip
                    App.vip_type = data.vip_type
                    App.vip_times = data.vip_times
                    App.free_times = data.free_times
                    App.getApp().userId = data.user_id
                    spUtils.put("isVip", App.isVip)
                    // With the defaults, a non-member who has converted 4 times passes, since 4 <
                    // 5 and 0 <= 2; at 5 conversions the member hint shows.
                    if (data.isvip == "1" ||
                        (spUtils.getInt("usercishu", 0) < App.usercishu && App.mianfeiwenjian <= App.youkecishu - 1)) {
                        goToZhuanHuan()
                    } else {
                        showVipHintDialog(type)
                    }
                }
            }
            .subscribe({}, {})
    }
}
