/*
 * Lets the user compress a local video with FFmpeg. onCreate reads the path from the intent, shows
 * the original size and an estimate at the chosen percentage, and wires up the name field, seek
 * bar and confirm button. On confirm, a logged-in user's account is fetched by getInfor and
 * checked for VIP status or remaining uses, while a guest is checked against a local count; either
 * way a permitted run goes through goToZhuanHuan. That starts startZhuanHuan on a new thread,
 * which sets isSuccess and then posts message 1 to handler, which on the main thread records the
 * file, adds one to the usage counter and closes the screen.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

import com.arthenica.mobileffmpeg.FFmpeg
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.TimeUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.manager.YouMengManager
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Locale

class VideoCompressActivity: BaseActivity<BasePresent>() {
    var path = ""
    var saveName = ""
    var endName = ""
    var filesize = 0L
    /**
     * Target size as a percentage of the original, kept as a string and parsed with toInt wherever
     * it is used; the seek bar listener never leaves it below 5.
     */
    var size = "70"
    /**
     * Key passed to the VIP hint dialog and its analytics event.
     */
    var type = "videocompress"

    /**
     * Written by the compression thread before it posts its message and read by handler
     * afterwards; it starts false and is set true only on return code 0.
     */
    var isSuccess = false
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_compress)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        path = intent.getStringExtra("path")
        filesize  = FileUtils.getFileLength(path)
        saveName = System.currentTimeMillis().toString()
        // Lowercased with a leading dot; it is shown beside the name field and appended to the
        // output file name.
        endName = "." + MyUtils.getFileType(path).lowercase(Locale.getDefault())
        findViewById<TextView>(R.id.activity_video_compress_name_end).text = endName
        findViewById<EditText>(R.id.activity_video_compress_name).setText(saveName)

        findViewById<ImageView>(R.id.activity_video_compress_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.activity_video_compress_size).text = MyUtils.FormetFileSize(filesize)
        // The estimate is filesize times the percentage over 100, e.g. 10,000,000 bytes at 70
        // gives 7,000,000.
        findViewById<TextView>(R.id.activity_video_compress_size2).text = MyUtils.FormetFileSize((filesize*size.toInt()*0.01f).toLong())
        findViewById<JzvdStd>(R.id.activity_video_compress_video).setUp(path,
            MyUtils.getUrlFileName(path))
        findViewById<JzvdStd>(R.id.activity_video_compress_video).fullscreenButton.visibility =  View.INVISIBLE
        // Set on the class, so it applies to every Jzvd player, not just this one.
        Jzvd.SAVE_PROGRESS = false
        findViewById<TextView>(R.id.activity_video_compress_ok).setOnClickListener {
            if(findViewById<EditText>(R.id.activity_video_compress_name).text.toString().isEmpty().not()) {
                // The suffix test ignores case but drops characters from the typed text, so
                // "clip.MP4" with endName ".mp4" becomes "clip" and the output is never named
                // "clip.mp4.mp4".
                if(findViewById<EditText>(R.id.activity_video_compress_name).text.toString().lowercase(Locale.getDefault()).endsWith(endName)) {
                    saveName = findViewById<EditText>(R.id.activity_video_compress_name).text.toString().dropLast(endName.length)
                }else saveName = findViewById<EditText>(R.id.activity_video_compress_name).text.toString()
                // A non-empty token means logged in, and the server reply in getInfor decides.
                // Guests are limited by the local youkecishu count, which handler raises after
                // each successful run.
                if(mApp.token.length >0) {
                    showDialog()
                    getInfor()
                } else {
                    if (spUtils.getInt("youkecishu", 0)>= App.youkecishu ){
                        YouMengManager.getInstance().sendVipHint(this,type)
                        showVipHintDialog(type)
                    }else {
                        goToZhuanHuan()
                    }
                }

            }else {
                MyToastUtils.showToast("请输入文件名!")
            }

        }

        findViewById<SeekBar>(R.id.activity_video_compress_seekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Pulling the bar below 5 snaps it back to 5. setProgress calls this listener
                // again with 5, so size ends as "5" either way.
                if (progress < 5){
                    size = "5"
                    findViewById<SeekBar>(R.id.activity_video_compress_seekbar).setProgress(5)
                }else {
                    size = progress.toString()
                }
                findViewById<TextView>(R.id.activity_video_compress_number).text = "$size%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // The estimate is refreshed only when the bar is released, not while it is dragged.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                findViewById<TextView>(R.id.activity_video_compress_size2).text = MyUtils.FormetFileSize((filesize*size.toInt()*0.01f).toLong())
            }

        })

        // FFmpeg writes its output under APP_DOWN_PATH, so the folder must exist before any run.
        MyUtils.creatDirectory(App.APP_CACHE_PATH)
        MyUtils.creatDirectory(App.APP_DOWN_PATH)
    }

    /**
     * The dialog opened here is dismissed only in handler, so it stays up for the whole encode.
     */
    fun goToZhuanHuan(){
        showDialog()
        // FFmpeg.execute blocks until the encode ends, so it runs off the main thread. The message
        // is sent only after it returns, whatever the result.
        var thread = Thread( Runnable {
            startZhuanHuan()
            val message = Message()
            message.what = 1
            handler.sendMessage(message)
        })
        thread.start()
    }

    fun startZhuanHuan(){
        // Arguments are passed separately so that spaces or quotes in paths and names stay intact
        // The video bit rate that brings the whole video to the estimate (its bits over the duration
        // in seconds); 0, ffmpeg's default quality, where the duration can't be read
        val duration = MyUtils.getLocalVideoDuration(path)
        // For example, filesize 10,000,000, size "70" and duration 60,000 give 10,000,000 × 70 ×
        // 80 / 60,000 = 933,333 after Long division.
        val bitrate = if (duration > 0) filesize * size.toInt() * 80 / duration else 0L
        // -y overwrites an existing file of the same name instead of prompting.
        var commond = arrayOf("-i", path, "-b:v", bitrate.toString(), "-y", App.APP_DOWN_PATH + saveName + endName)
        MyLogUtils.testLog("comm==${commond.joinToString(" ")}")
        var returnCode = FFmpeg.execute(commond)
        // A non-zero code leaves isSuccess false, and handler then shows the failure toast.
        if (returnCode == 0) {
            isSuccess = true
        }

    }
    // Receives the result of the compression thread on the main thread
    val handler = object :Handler(){
        // Handler() with no Looper binds to the thread that creates it. This field is initialised
        // with the activity on the main thread, so toasts and finish run there.
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg?.what == 1){
                if (isSuccess){
                    MyToastUtils.showToast("已保存至"+App.APP_DOWN_PATH + saveName+ endName )
                    MyUtils.saveData(saveName+endName,System.currentTimeMillis(),endName,1)
                    MyToastUtils.showToast("压缩完成!")
                    // Each success uses up one run: logged-in runs raise usercishu, which getInfor
                    // checks, and guest runs raise youkecishu, which the confirm button checks,
                    // and also set isconvertsuccess.
                    if (mApp.getToken().length >0){
                        spUtils.put("usercishu",spUtils.getInt("usercishu",0)+1)
                    }else {
                        spUtils.put("youkecishu",spUtils.getInt("youkecishu",0)+1)
                        spUtils.put("isconvertsuccess",true)
                    }
                    finish()
                }else MyToastUtils.showToast("压缩失败!")
                // Closes the dialog from goToZhuanHuan on both success and failure.
                dismissDialog()
            }
        }
    }
    /**
     * Fetches the account on an IO thread and handles the reply on the main thread. onErrorReturn
     * turns a failed request into an empty MyBean, so network errors reach doOnNext rather than
     * doOnError and end in a toast there.
     */
    fun getInfor(){
        ApiManage.getApi().getMy(mApp.token).apply {
            subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn {
                MyBean()
            }.doOnNext {

                // The dialog is closed before the decision, and goToZhuanHuan opens it again if
                // the run goes ahead.
                dismissDialog()
                if (it != null){
                    if (it.code == 1){
                        if (it.data != null){
                            App.isVip = it.data.isvip
                            App.vip_type = it.data.vip_type
                            App.vip_times = it.data.vip_times
                            App.free_times = it.data.free_times
                            App.getApp().setUserId(it.data.user_id)
                            App.name = it.data.nickname
                            App.head = it.data.avatar
                            App.buySingPack = it.data.have_singleday_package
                            App.mobile = it.data.mobile
                            // Only isVip is persisted; the other account values live in App's
                            // fields.
                            spUtils.put("isVip", App.isVip)

                            if (it.data.isvip == "1") {
                                if (it.data.vip!=null){
                                    if (it.data.vip.package_auth != null){
                                        App.Viplimit = it.data.vip.package_auth.file_maxsize.toInt()
                                        App.VipDayCiShu = it.data.vip.package_auth.file_limit_num.toInt()
                                        App.VipShuiYin = it.data.vip.package_auth.have_watermark.toInt()
                                        App.VipHeBing = it.data.vip.package_auth.table_merge.toInt()
                                        App.VipPiLiang  = it.data.vip.package_auth.batch_process.toInt()
                                    }
                                }

                                if (it.data.vip != null && App.vip_type == "1")
                                {
                                    var format = SimpleDateFormat("yyyy-MM-dd")
                                    // exptime is multiplied by 1000 to give the milliseconds
                                    // millis2String takes, then formatted as yyyy-MM-dd.
                                    var date = TimeUtils.millis2String(it.data.vip.exptime.toLong()*1000,format)
                                    App.vipTime = it.data.vip.exptime
                                    App.vipTimeText =
                                        date+"到期"
                                } else {
                                    // For count-based VIP the text shows the remaining uses as
                                    // HTML markup.
                                    App.vipTimeText =
                                        "会员：<font color=\"#FB4F4B\">剩余"+App.vip_times+"次</font>"
                                }
                                // VIP users proceed without any check against the local usercishu
                                // count.
                                goToZhuanHuan()


                            }else {
                                // A non-VIP user may run only while usercishu is below
                                // App.usercishu and App.mianfeiwenjian is at most App.youkecishu −
                                // 1; otherwise the VIP hint is shown.
                                if (spUtils.getInt("usercishu", 0) < App.usercishu && App.mianfeiwenjian <= App.youkecishu -1    )
                                    goToZhuanHuan()
                                else {
                                    showVipHintDialog(type)
                                }
                            }
                        }else{
                            MyToastUtils.showToast("获取我的信息失败!")
                        }
                    }else {
                        MyToastUtils.showToast(it.msg)
                    }
                }else {
                    MyToastUtils.showToast("获取我的信息失败!")
                }
            }.doOnError {
                dismissDialog()
                MyToastUtils.showToast("获取我的信息失败!")
            }.subscribe({}, {})

        }
    }
}
