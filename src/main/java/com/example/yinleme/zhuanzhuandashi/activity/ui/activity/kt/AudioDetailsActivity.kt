/*
 * Plays an audio file whose path arrives in the launching intent, lets the user pick one of five
 * target formats and an output name, and converts the file with FFmpeg. Playback uses a
 * MediaPlayer, and an RxJava interval ticker held in mDisposable copies the play position into the
 * progress bar and time label; pause, completion and error dispose the ticker, and the play button
 * builds a new one. The OK button checks the name and format, then goes through getInfor for
 * logged-in users or a local guest counter before calling goToZhuanHuan. goToZhuanHuan runs
 * startZhuanHuan on a worker thread and posts message 1 to handler, which reads isSuccess, records
 * the file, updates usage counters and finishes. saveName, endName, isSuccess, isCompletion and
 * mDisposable are the state these paths share.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.arthenica.mobileffmpeg.FFmpeg
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.bean.TitleSelectBean
import com.example.yinleme.zhuanzhuandashi.manager.YouMengManager
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit

class AudioDetailsActivity : BaseActivity<BasePresent>() {

    /**
     * Created in onCreate and stopped, released and set to null in onDestroy.
     */
    var mediaPlayer: MediaPlayer? = null
    /**
     * Serves as both the player's data source and the FFmpeg input.
     */
    var path = ""
    /**
     * Five formats for a five-column grid, so every choice fits in one row.
     */
    var types: MutableList<String> = mutableListOf("mp3", "m4a", "aac", "flac", "wma")
    var list: MutableList<TitleSelectBean> = ArrayList()
    /**
     * Output base name: it starts as the current time in milliseconds and is replaced on OK by the
     * typed name with any matching extension removed.
     */
    var saveName = ""
    /**
     * The chosen extension with its leading dot, such as ".mp3". It stays empty until a grid cell
     * is tapped, and the OK button refuses to convert while it is empty.
     */
    var endName = ""
    /**
     * Key passed to the VIP hint dialog and to the analytics call.
     */
    var type = "audioformat"
    var mDisposable: Disposable? = null //音频播放时用的


    /**
     * Set by the completion listener so that the next press of play rewinds to 0 and clears the
     * progress display first.
     */
    var isCompletion = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_details)

        findViewById<View>(R.id.layout_status_height).layoutParams.height =
            MyUtils.getStatusBarHeight(this)


        // The caller must supply the "path" extra.
        path = intent.getStringExtra("path")
        MyLogUtils.testLog("path==$path")


        findViewById<ImageView>(R.id.activity_audio_details_back).setOnClickListener {
            finish()
        }
        // Shows the source extension; the name suffix below shows it too, but endName stays empty
        // until the user picks a format.
        findViewById<TextView>(R.id.activity_audio_details_end).text =
            "原始格式：" + MyUtils.getFileType(path).toLowerCase()
        saveName = System.currentTimeMillis().toString()
        findViewById<TextView>(R.id.activity_audio_details_name_end).text =
            "." + MyUtils.getFileType(path).toLowerCase()
        findViewById<EditText>(R.id.activity_audio_details_name).setText(saveName)
        for (s in types) {
            val bean = TitleSelectBean()
            bean.title = s
            list.add(bean)
        }
        // Five columns with vertical scrolling turned off, so the grid stays a fixed row of
        // choices.
        findViewById<RecyclerView>(R.id.activity_audio_details_rv).layoutManager =
            object : GridLayoutManager(this, 5) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        findViewById<RecyclerView>(R.id.activity_audio_details_rv).addItemDecoration(
            RecycleGridDivider(ConvertUtils.dp2px(10f))
        )
        findViewById<RecyclerView>(R.id.activity_audio_details_rv).adapter =
            object : BaseQuickAdapter<TitleSelectBean, BaseViewHolder>(
                R.layout.item_video_type_list,
                list
            ) {

                // Binds one format cell; a checked item gets the yellow background and the others
                // the plain one.
                override fun convert(helper: BaseViewHolder?, item: TitleSelectBean?) {

                    val textView = helper!!.getView<TextView>(R.id.item_video_type_list_text)
                    val title = item!!.title
                    val isCheck = item.isCheck
                    textView.text = title

                    if (isCheck) {
                        textView.background =
                            ActivityCompat.getDrawable(
                                this@AudioDetailsActivity, R.drawable.btn_ddd_yellow_bk_5
                            )
                    } else {
                        textView.background =
                            ActivityCompat.getDrawable(this@AudioDetailsActivity, R.drawable.btn_ddd_bk_5)
                    }
                    // Tapping the cell that is already selected does nothing, so the list is not
                    // redrawn.
                    helper.itemView.setOnClickListener {
                        if (item.isCheck) {
                            return@setOnClickListener
                        }
                        // Sets isCheck only for the bean at the tapped position, which keeps a
                        // single selection; tapping position 2 leaves only "aac" checked.
                        var j = 0
                        for (bean in list) {
                            bean.isCheck = (j == helper.layoutPosition)
                            j++
                        }
                        endName = ".${item.title}"
                        findViewById<TextView>(R.id.activity_audio_details_name_end).text = endName

                        // RecyclerView throws if the adapter is notified during a layout pass, so
                        // in that case the refresh is posted to run afterwards.
                        if (findViewById<RecyclerView>(R.id.activity_audio_details_rv)?.isComputingLayout!!) {
                            findViewById<RecyclerView>(R.id.activity_audio_details_rv)?.post {
                                notifyDataSetChanged()
                            }
                        } else {
                            notifyDataSetChanged()
                        }
                    }
                }
            }

        findViewById<TextView>(R.id.activity_audio_details_ok).setOnClickListener {

            // Rejects an empty name before the format check, so the two toasts appear in this
            // order.
            if (findViewById<EditText>(R.id.activity_audio_details_name).text.toString().isEmpty()) {
                MyToastUtils.showToast("请输入文件名!")
                return@setOnClickListener
            }

            if (endName.isEmpty()) {
                MyToastUtils.showToast("请选择转换类型!")
                return@setOnClickListener
            }

            // Strips a typed extension that matches the chosen one, case-insensitively. "Song.MP3"
            // with ".mp3" becomes "Song". "song.wav" with ".mp3" is kept whole, so the output is
            // "song.wav.mp3".
            val name = findViewById<EditText>(R.id.activity_audio_details_name)!!.text.toString()
            if (name.toLowerCase().endsWith(endName)) {
                saveName = name.dropLast(endName.length)
            } else {
                saveName = name
            }


            // Logged-in users are checked against the server through getInfor. Guests convert
            // directly until the local "youkecishu" count reaches App.youkecishu, after which the
            // VIP hint is shown.
            if (mApp.token.isNotEmpty()) {
                showDialog()
                getInfor()
            } else {
                if (spUtils.getInt("youkecishu", 0) >= App.youkecishu) {
                    YouMengManager.getInstance().sendVipHint(this, type)
                    showVipHintDialog(type)
                } else {
                    goToZhuanHuan()
                }
            }
        }

        // prepare() runs synchronously; if setup fails the user only sees a toast, and the player
        // object stays in place.
        mediaPlayer = MediaPlayer()
        try {
            mediaPlayer?.setDataSource(path)
            mediaPlayer?.prepare()
            mediaPlayer?.start()
        } catch (e: Throwable) {
            MyToastUtils.showToast("该音频无法播放!")
        }
        //准备播放
        mediaPlayer?.setOnPreparedListener {
            //音频播放时
            modiflyBtn(true)
            findViewById<ProgressBar>(R.id.activity_audio_details_progressbar).max = mediaPlayer!!.duration
            findViewById<TextView>(R.id.activity_audio_details_alltime).text =
                MyUtils.stringForTime2(mediaPlayer!!.duration)
            //rxjava每隔100毫秒更新一次进度条
            Observable.interval(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    override fun onSubscribe(d: Disposable) {
                        mDisposable = d
                    }

                    override fun onComplete() {

                    }

                    // While the position is below the duration the bar tracks it; once it reaches
                    // the end, the button is reset, the full time is shown and the ticker stops
                    // itself.
                    override fun onNext(t: Long) {
                        if (mediaPlayer!!.currentPosition < mediaPlayer!!.duration) {
                            findViewById<ProgressBar>(R.id.activity_audio_details_progressbar).progress =
                                mediaPlayer!!.currentPosition
                            findViewById<TextView>(R.id.activity_audio_details_nowtime).text =
                                MyUtils.stringForTime2(mediaPlayer!!.currentPosition)
                        } else {
                            modiflyBtn(false)
                            findViewById<TextView>(R.id.activity_audio_details_nowtime).text =
                                MyUtils.stringForTime2(mediaPlayer!!.duration)
                            closeDisposable()
                        }
                    }

                    override fun onError(e: Throwable) {

                    }
                })
        }

        //播放完成
        mediaPlayer?.setOnCompletionListener {
            MyLogUtils.testLog("视频播放==onCompletion")
            isCompletion = true
            modiflyBtn(false)
            mediaPlayer?.pause()
            findViewById<ProgressBar>(R.id.activity_audio_details_progressbar).progress =
                mediaPlayer!!.duration
            findViewById<TextView>(R.id.activity_audio_details_nowtime).text =
                MyUtils.stringForTime2(mediaPlayer!!.duration)
            closeDisposable()
        }
        // Returning false makes MediaPlayer also call the completion listener after an error.
        mediaPlayer?.setOnErrorListener { mp, what, extra ->

            modiflyBtn(false)
            closeDisposable()
            return@setOnErrorListener false
        }

        //指定开始或者暂停音乐
        findViewById<ImageView>(R.id.activity_audio_details_btn).setOnClickListener {

            // Toggles playback; pausing also stops the ticker so the display freezes at the paused
            // position.
            if (mediaPlayer!!.isPlaying) {
                modiflyBtn(false)
                closeDisposable()
                mediaPlayer?.pause()
            } else {
                modiflyBtn(true)

                // A new ticker is built only when one existed and has been disposed; while
                // mDisposable is still null, playback resumes without one.
                if (null != mDisposable && mDisposable!!.isDisposed) {
                    if (isCompletion) {
                        findViewById<ProgressBar>(R.id.activity_audio_details_progressbar).progress =
                            0
                        findViewById<TextView>(R.id.activity_audio_details_nowtime).text = "00:00"
                    }
                    //rxjava每隔100毫秒更新一次进度条
                    Observable.interval(100, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Observer<Long> {
                            override fun onSubscribe(d: Disposable) {
                                mDisposable = d
                            }

                            override fun onComplete() {

                            }

                            // At the end this ticker only disposes itself and leaves the button
                            // icon to the completion listener.
                            override fun onNext(t: Long) {
                                if (mediaPlayer!!.currentPosition < mediaPlayer!!.duration) {
                                    findViewById<ProgressBar>(R.id.activity_audio_details_progressbar).progress =
                                        mediaPlayer!!.currentPosition
                                    findViewById<TextView>(R.id.activity_audio_details_nowtime).text =
                                        MyUtils.stringForTime2(mediaPlayer!!.currentPosition)
                                } else {
                                    closeDisposable()
                                }
                            }

                            override fun onError(e: Throwable) {

                            }
                        })
                    // Rewinds only after a finished run, so a plain pause resumes where it
                    // stopped.
                    if (isCompletion) {
                        mediaPlayer?.seekTo(0)
                    }
                    isCompletion = false
                }

                mediaPlayer?.start()
            }

        }
        // Creates the cache and download folders that the conversion output path depends on.
        MyUtils.creatDirectory(App.APP_CACHE_PATH)
        MyUtils.creatDirectory(App.APP_DOWN_PATH)
    }


    /**
     * Written by startZhuanHuan on the worker thread and read by handler after message 1 arrives.
     */
    var isSuccess = false
    /**
     * Shows the progress dialog, then runs the blocking conversion off the main thread. Message 1
     * is sent whether or not the conversion succeeded, and handler decides what happens next.
     */
    fun goToZhuanHuan() {
        showDialog()
        val thread = Thread(Runnable {
            startZhuanHuan()
            val message = Message()
            message.what = 1
            handler.sendMessage(message)
        })
        thread.start()
    }

    /**
     * true shows the pause icon while playing; false shows the play icon.
     */
    fun modiflyBtn(isPlay: Boolean) {
        if (isPlay) {

            findViewById<ImageView>(R.id.activity_audio_details_btn).setImageDrawable(
                ActivityCompat.getDrawable(this, R.drawable.pause_lan)
            )
        } else {
            findViewById<ImageView>(R.id.activity_audio_details_btn).setImageDrawable(
                ActivityCompat.getDrawable(this, R.drawable.play_lan)
            )
        }
    }

    /**
     * Can be called repeatedly; it does nothing when there is no ticker or the ticker is already
     * disposed.
     */
    fun closeDisposable() {
        if (mDisposable != null) {
            if (!mDisposable!!.isDisposed) {
                mDisposable!!.dispose()
            }
        }
    }

    /**
     * Blocks until FFmpeg finishes, so it must run off the main thread. "-y" overwrites an
     * existing file, and FFmpeg picks the output format from the extension. saveName "song" with
     * endName ".m4a" writes App.APP_DOWN_PATH + "song.m4a".
     */
    fun startZhuanHuan() {
        // each value is passed as its own argument so quotes or spaces in names cannot add options
        val comm =
            arrayOf("-i", path, "-y", App.APP_DOWN_PATH + saveName + endName)

        MyLogUtils.testLog("comm==" + comm.joinToString(" "))
        // A return code of 0 means success; any other code leaves isSuccess unchanged.
        val rc = FFmpeg.execute(comm)
        if (rc == 0) {
            //Command execution completed successfully.
            isSuccess = true
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so messages from the worker
     * thread are handled on the main thread where the views and dialogs live.
     */
    val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg?.what == 1) {
                // On success, saves a record of the output name with type code 2, reports the
                // saved path, updates a counter and closes the screen.
                if (isSuccess) {
                    MyUtils.saveData(
                        "$saveName$endName",
                        System.currentTimeMillis(), endName, 2
                    )
                    MyToastUtils.showToast("转换完成!")
                    MyToastUtils.showToast("已保存至" + App.APP_DOWN_PATH + saveName + endName)
                    // These counters feed the limit checks: "youkecishu" is read by the OK button
                    // for guests, and "usercishu" is read in getInfor for logged-in non-VIP users.
                    if (mApp.token.isNotEmpty()) {
                        var cishu = spUtils.getInt("usercishu", 0)
                        cishu += 1
                        spUtils.put("usercishu", cishu)
                    } else {
                        var cishu = spUtils.getInt("youkecishu", 0)
                        cishu += 1
                        spUtils.put("youkecishu", cishu)

                        spUtils.put("isconvertsuccess", true)
                    }

                    finish()
                } else {
                    MyToastUtils.showToast("转换失败!")
                }
                // The dialog is dismissed on both success and failure.
                dismissDialog()
            }
        }
    }

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    /**
     * Fetches the account with the token on the io scheduler and handles the result on the main
     * thread. onErrorReturn turns a network error into an empty MyBean, so doOnError only sees
     * exceptions thrown inside doOnNext.
     */
    public fun getInfor() {

        ApiManage.getApi().getMy(mApp.token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {
                MyBean()
            }
            .doOnNext {
                dismissDialog()
                if (it != null) {
                    if (it.code == 1) {
                        if (it.data != null) {
                            // Copies the account fields into App globals, which other screens
                            // read.
                            App.isVip = it.data.isvip
                            App.vip_type = it.data.vip_type
                            App.vip_times = it.data.vip_times
                            App.free_times = it.data.free_times
                            App.getApp().userId = it.data.user_id
                            App.name = it.data.nickname
                            App.head = it.data.avatar
                            App.buySingPack = it.data.have_singleday_package

                            App.mobile = it.data.mobile

                            spUtils.put("isVip", App.isVip)
                            // isvip is compared as a string; "1" means a member, and members
                            // convert without a count check.
                            if (it.data.isvip == "1") {
                                //是vip 处理信息进行转换
                                if (it.data.vip != null && it.data.vip.package_auth != null) {
                                    // Loads the package limits only when the vip block and its
                                    // package_auth are both present.
                                    App.Viplimit =
                                        it.data.vip.package_auth.file_maxsize.toInt() //最大的文件限制
                                    App.VipDayCiShu =
                                        it.data.vip.package_auth.file_limit_num.toInt() //每日次数
                                    App.VipShuiYin =
                                        it.data.vip.package_auth.have_watermark.toInt() //水印
                                    App.VipHeBing =
                                        it.data.vip.package_auth.table_merge.toInt() //合并表格
                                    App.VipPiLiang =
                                        it.data.vip.package_auth.batch_process.toInt() //批量处理
                                }


                                // vip_type "1" is time-based: exptime is in seconds, so it is
                                // multiplied by 1000 before being formatted as yyyy-MM-dd. Other
                                // types show the remaining count instead.
                                if (it.data.vip != null && App.vip_type == "1") {
                                    val time =
                                        TimeUtils.millis2String(
                                            it.data.vip.exptime.toLong() * 1000,
                                            SimpleDateFormat("yyyy-MM-dd")
                                        )
                                    App.vipTime = it.data.vip.exptime
                                    App.vipTimeText = time + "到期"
                                } else {
                                    App.vipTimeText =
                                        "会员：<font color=\"#FB4F4B\">剩余${App.vip_times}次</font>"
                                }

                                goToZhuanHuan()
                            } else {
                                //取出使用次数判断
                                var cishu = spUtils.getInt("usercishu", 0)
                                var freeCishu = App.youkecishu - 1

                                if (cishu < App.usercishu && App.mianfeiwenjian <= freeCishu) {
                                    goToZhuanHuan()
                                } else {
                                    showVipHintDialog(type)
                                }
                            }
                        } else {
                            MyToastUtils.showToast("获取我的信息失败!")
                        }
                    } else {
                        MyToastUtils.showToast(it.msg)
                    }
                } else {
                    MyToastUtils.showToast("获取我的信息失败!")
                }

            }
            .doOnError {
                dismissDialog()
                MyToastUtils.showToast("获取我的信息失败!")
            }
            .subscribe({}, {})
    }

    /**
     * The ticker is disposed before the player is released and set to null, because its callbacks
     * dereference mediaPlayer on every tick.
     */
    override fun onDestroy() {
        super.onDestroy()
        closeDisposable()
        mediaPlayer?.let {
            it.stop()
            it.reset()
            it.release()
            mediaPlayer = null
        }
    }
}
