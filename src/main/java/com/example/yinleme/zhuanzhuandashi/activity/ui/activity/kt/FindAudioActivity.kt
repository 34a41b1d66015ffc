/*
 * Lists the audio files on the device, grouped by the day each was last modified with the newest
 * day first, and opens AudioDetailsActivity for the one tapped. Once read-storage permission is
 * held, startCheCkFile starts a timed progress bar and queues two background passes: a quick one
 * from MyUtils.getAudioFile and a full directory search through SearchFileManger. Each pass sorts
 * its files, builds one AudioFileBean2 group per day and posts a message to handler, which builds
 * or refreshes the outer list on the main thread. Message 1 shows the quick result, and message 2
 * swaps in the full one and stops the progress bar. onDestroy stops the timer, drops pending
 * messages and sets SearchFileManger.isExit.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.SDCardUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.AudioFileBean
import com.example.yinleme.zhuanzhuandashi.bean.AudioFileBean2
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.manager.SearchFileManger
import com.example.yinleme.zhuanzhuandashi.manager.ThreadManager
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.io.File
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit

class FindAudioActivity : BaseActivity<BasePresent>(){

    /**
     * Value the timer in startSaomiao shows, raised by 10 per tick. It is never reset, so a second
     * startSaomiao carries on from the value the first one left.
     */
    var mProgress:Int = 0
    /**
     * Outer adapter over dataList. Message 1 creates it, and message 2 creates it only if it is
     * still null; otherwise message 2 just notifies it.
     */
    var adapter: BaseQuickAdapter<AudioFileBean2, BaseViewHolder>? =  null

    /**
     * Requested on API 23 and up when read access is missing at start.
     */
    var permissions = arrayOf<String>(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * Passed on as the "type" extra to AudioDetailsActivity when a file is tapped.
     */
    var type = ""
    var end = ""
    /**
     * Passed on as the "title" extra to AudioDetailsActivity when a file is tapped.
     */
    var mTitle = ""
    var allFileList: MutableList<AudioFileBean> = ArrayList()
    /**
     * Flat list of the found files, sorted newest first; its size is the count shown in brackets.
     * The quick pass sets it first, and the full scan replaces it.
     */
    var allfileList2: MutableList<AudioFileBean> = ArrayList()
    /**
     * Day groups the outer list shows. The adapter holds this same list object, so it is changed
     * in place with clear and addAll rather than reassigned.
     */
    var dataList :MutableList<AudioFileBean2> = mutableListOf()
    var dataList2: MutableList<AudioFileBean2> = mutableListOf()
    /**
     * Day texts that already have a group, each stored with "/" appended. Both passes test it by
     * searching for a substring in its toString form.
     */
    var existTimeList:MutableList<String> = mutableListOf()
    /**
     * Root directory that the full scan searches.
     */
    var path = SDCardUtils.getSDCardPathByEnvironment()
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_audio)
        // Reset to false here; onDestroy sets it to true when the screen goes.
        SearchFileManger.isExit = false
        val statusHeight = findViewById<View>(R.id.layout_status_height)
        // Pads a spacer view to the height of the status bar.
        statusHeight.layoutParams.height = MyUtils.getStatusBarHeight(this)

        type  = intent.getStringExtra("type")
        end = intent.getStringExtra("end")
        mTitle = intent.getStringExtra("title")
        val back = findViewById<ImageView>(R.id.activity_find_audio_back)
        back.setOnClickListener { finish() }

        val manger = LinearLayoutManager(this)
        val rv = findViewById<RecyclerView>(R.id.activity_find_audio_rv)
        rv.layoutManager = manger
        // Scans at once when read access is already granted; otherwise the scan starts from
        // onRequestPermissionsResult after the user grants it.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            startCheCkFile()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                MyUtils.requestPermissions(this, permissions)
            }
        }
    }
    /**
     * Starts the progress timer on the main thread and hands both passes to ThreadManager. Their
     * results reach the screen only through handler messages 1 and 2.
     */
    fun startCheCkFile() {
        startSaomiao()
        // Quick pass over the audio list from MyUtils, grouped by day, newest first
        val runnable = Runnable {
            // Replaces the field with the list from MyUtils, so message 1 shows and counts that
            // list.
            allfileList2 = MyUtils.getAudioFile()
            val format = SimpleDateFormat("yyyy年MM月dd日")
            val format2 = SimpleDateFormat("yyyy-MM-dd")
            // Sorts newest first: a larger modfiedTime returns -1 and so comes earlier. For
            // example, times 5, 9, 7 become 9, 7, 5.
            allfileList2.sortWith(Comparator{
                p1: AudioFileBean, p2: AudioFileBean ->
                when {
                    p2.modfiedTime < p1.modfiedTime -> -1
                    p2.modfiedTime == p1.modfiedTime -> 0
                    else -> 1
                }
            })
            // Cleared in place rather than replaced, because message 1 builds the adapter on this
            // very list object.
            dataList.clear()
            for(p in allfileList2) {
                val bean2 = AudioFileBean2()
                // A group is made only for a day text not yet found in existTimeList's printed
                // form. Since files arrive newest first, groups are added newest day first.
                if (!(existTimeList.toString()).contains(TimeUtils.millis2String(p.modfiedTime, format))) {
                    bean2.data = TimeUtils.millis2String(p.modfiedTime, format)
                    // time holds the day as an eight-digit yyyyMMdd number: the yyyy-MM-dd text
                    // with its dashes removed, so a later day is a larger number.
                    bean2.time = TimeUtils.millis2String(p.modfiedTime, format2).replace("-", "").toLong()
                    bean2.list = ArrayList()
                    existTimeList.add(TimeUtils.millis2String(p.modfiedTime, format)+"/")
                    dataList.add(bean2)
                }
                // The file is then added to whichever group has a matching day text, checking
                // every group made so far.
                for(item in dataList) {
                    if (item.data == TimeUtils.millis2String(p.modfiedTime, format)) {
                        item.list.add(p)
                    }
                }
            }
            // Message 1 carries no data; the handler reads dataList and allfileList2 directly.
            val message = Message()
            message.what = 1
            handler.sendMessage(message)
        }

        // Full scan of the storage directory, replacing the quick result
        val runnable2 = Runnable {
            // Searches everything under path, passing FilesImageManager.andio.
            val files = SearchFileManger.searchAudioFiles(File(path),FilesImageManager.andio)
            // The full scan builds lists of its own, which replace the quick pass's only when
            // message 2 is handled, so the count shown after it covers only the full scan and no
            // list that the screen shows changes under it.
            val allfileList2: MutableList<AudioFileBean> = ArrayList()
            for(p in files) {
                // Each found File becomes a bean holding its name, last-modified time, absolute
                // path, a duration from MyUtils and its byte length.
                val bean = AudioFileBean()
                bean.fileName = p.name
                bean.modfiedTime = p.lastModified()
                bean.path = p.absolutePath
                bean.duration = MyUtils.getLocalVideoDuration(p.absolutePath)
                bean.size = FileUtils.getFileLength(p.absolutePath)
                allfileList2.add(bean)
            }
            val format = SimpleDateFormat("yyyy年MM月dd日")
            val format2 = SimpleDateFormat("yyyy-MM-dd")
            allfileList2.sortWith(Comparator{
                p1: AudioFileBean, p2: AudioFileBean ->
                when {
                    p2.modfiedTime < p1.modfiedTime -> -1
                    p2.modfiedTime == p1.modfiedTime -> 0
                    else -> 1
                }
            })
            val dataList: MutableList<AudioFileBean2> = ArrayList()
            // Emptied so this pass makes its own groups for days the quick pass already saw.
            // Without this, those days would get no group here and their files would be left out.
            existTimeList.clear()
            for(p in allfileList2) {
                val bean2 = AudioFileBean2()
                if (!(existTimeList.toString()).contains(TimeUtils.millis2String(p.modfiedTime, format))) {
                    bean2.data = TimeUtils.millis2String(p.modfiedTime, format)
                    bean2.time = TimeUtils.millis2String(p.modfiedTime, format2).replace("-", "").toLong()
                    bean2.list = ArrayList()
                    existTimeList.add(TimeUtils.millis2String(p.modfiedTime, format)+"/")
                    dataList.add(bean2)
                }
                for(item in dataList) {
                    if (item.data == TimeUtils.millis2String(p.modfiedTime, format)) {
                        item.list.add(p)
                    }
                }
            }
            // this is the activity, since a Kotlin lambda has no receiver of its own. The field is
            // set before message 2 is sent, so the count that message 2 shows reads the full list.
            this.allfileList2 = allfileList2
            val message = Message()
            message.what = 2
            // The new groups travel in obj, and the handler copies them into dataList.
            message.obj = dataList
            handler.sendMessage(message)
        }
        // Both passes run on ThreadManager, one after the other, and write the same existTimeList.
        ThreadManager.getInstance().run(runnable)
        ThreadManager.getInstance().run(runnable2)
    }
    /**
     * Created with the no-argument constructor while the activity is built, so its messages run on
     * the main thread. It is the only place where day groups reach the views.
     */
    val handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when(msg?.what) {
                1 -> {
                    adapter = object : BaseQuickAdapter<AudioFileBean2, BaseViewHolder>(R.layout.item_audio_title_list,dataList) {
                        override fun convert(helper: BaseViewHolder?, item: AudioFileBean2?) {
                            helper?.setText(R.id.item_audio_title_text, item?.data)
                            val rv =  helper?.getView<RecyclerView>(R.id.item_audio_title_rv)
                            // Each day row gets its own inner RecyclerView over that day's files.
                            // Its layout manager refuses vertical scrolling, so only the outer
                            // list scrolls.
                            val manger = object : LinearLayoutManager(this@FindAudioActivity) {
                                override fun canScrollVertically(): Boolean {
                                    return false
                                }
                            }
                            rv!!.layoutManager = manger
                            // Inner rows show the file name, its modified time to the minute and
                            // its formatted size.
                            rv.adapter = object : BaseQuickAdapter<AudioFileBean, BaseViewHolder>(R.layout.item_find_audio_list,item?.list) {
                                override fun convert(helper: BaseViewHolder?, bean: AudioFileBean?) {
                                    val name = helper?.getView<TextView>(R.id.item_find_audio_list_name)
                                    val time = helper?.getView<TextView>(R.id.item_find_audio_list_time)
                                    val size = helper?.getView<TextView>(R.id.item_find_audio_list_size)
                                    val format = SimpleDateFormat("yyyy年MM月dd日 HH:mm")
                                    time?.setText(TimeUtils.millis2String(bean!!.modfiedTime,format))
                                    size?.setText(MyUtils.FormetFileSize(bean!!.size))
                                    name?.setText(bean!!.fileName)
                                    // A tap opens AudioDetailsActivity with the file's path plus
                                    // mTitle and type, then closes this screen.
                                    helper?.itemView?.setOnClickListener {
                                        startActivity(Intent(this@FindAudioActivity,AudioDetailsActivity::class.java).putExtra("path",bean?.path).putExtra("title",mTitle).putExtra("type",type))
                                        finish()
                                    }
                                }
                            }
                        }
                    }
                    val rv = findViewById<RecyclerView>(R.id.activity_find_audio_rv)
                    rv.adapter = adapter
                    // The list replaces the no-file view only when there is at least one day
                    // group; an empty quick result leaves that view in place until message 2.
                    if (dataList.size > 0) {
                        val hint = findViewById<LinearLayout>(R.id.activity_find_audio_no_file)
                        hint.visibility = View.GONE
                        val rv = findViewById<RecyclerView>(R.id.activity_find_audio_rv)
                        rv.visibility = View.VISIBLE
                    }
                    val number = findViewById<TextView>(R.id.activity_find_audio_number)
                    // The count is of files, not days. For example, 12 files over 3 days shows
                    // "(12)".
                    number.setText("("+allfileList2.size+")")
                }

                2 -> {

                    // The full scan's groups take the place of the shown ones here, on the main
                    // thread that the adapter reads them on.
                    dataList.clear()
                    dataList.addAll(msg.obj as List<AudioFileBean2>)
                    // The full scan is done, so the bar is hidden and its timer stopped, even if
                    // it has not reached 99.
                    endSaomiao()

                    // An adapter already exists when message 1 came first, and then the refilled
                    // dataList only needs notifyDataSetChanged. This branch builds one on the
                    // item_video_title_list layout and its ids.
                    if (adapter == null) {
                        adapter = object : BaseQuickAdapter<AudioFileBean2, BaseViewHolder>(R.layout.item_video_title_list,dataList) {
                            override fun convert(helper: BaseViewHolder?, item: AudioFileBean2?) {
                                helper?.setText(R.id.item_video_title_text, item?.data)
                                val rv =  helper?.getView<RecyclerView>(R.id.item_video_title_rv)
                                val manger = object : LinearLayoutManager(this@FindAudioActivity) {
                                    override fun canScrollVertically(): Boolean {
                                        return false
                                    }
                                }
                                rv!!.layoutManager = manger
                                rv.adapter = object : BaseQuickAdapter<AudioFileBean, BaseViewHolder>(R.layout.item_find_audio_list,item?.list) {
                                    override fun convert(helper: BaseViewHolder?, bean: AudioFileBean?) {
                                        val name = helper?.getView<TextView>(R.id.item_find_audio_list_name)
                                        val time = helper?.getView<TextView>(R.id.item_find_audio_list_time)
                                        val size = helper?.getView<TextView>(R.id.item_find_audio_list_size)
                                        val format = SimpleDateFormat("yyyy年MM月dd日 HH:mm")
                                        time?.setText(TimeUtils.millis2String(bean!!.modfiedTime,format))
                                        size?.setText(MyUtils.FormetFileSize(bean!!.size))
                                        name?.setText(bean!!.fileName)
                                        helper?.itemView?.setOnClickListener {
                                            startActivity(Intent(this@FindAudioActivity,AudioDetailsActivity::class.java).putExtra("path",bean?.path).putExtra("title",mTitle).putExtra("type",type))
                                            finish()
                                        }
                                    }
                                }
                            }
                        }
                        val rv = findViewById<RecyclerView>(R.id.activity_find_audio_rv)
                        rv.adapter = adapter
                    } else {
                        adapter?.notifyDataSetChanged()
                    }
                    // With no groups, the no-file view stays and its hint text is replaced by the
                    // not-found message.
                    if (dataList.size > 0) {
                        val rv = findViewById<RecyclerView>(R.id.activity_find_audio_rv)
                        rv.visibility = View.VISIBLE
                        val hint = findViewById<LinearLayout>(R.id.activity_find_audio_no_file)
                        hint.visibility = View.GONE
                    } else {
                        val hint = findViewById<TextView>(R.id.activity_find_audio_hint)
                        hint.setText("未发现相关音频")
                    }
                    val number = findViewById<TextView>(R.id.activity_find_audio_number)
                    number.setText("("+allfileList2.size+")")

                }
            }
        }
    }
    var mDisposable: Disposable? = null
    /**
     * Shows the bar and ticks every 200 ms, delivered on the main thread.
     */
    fun startSaomiao() {
        val pro =  findViewById<ProgressBar>(R.id.activity_find_audio_progress)
        pro.visibility = View.VISIBLE
        Observable.interval(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        // The Disposable is kept so that both onNext and endSaomiao can stop the
                        // timer.
                        mDisposable = d
                    }
                    override fun onNext(t: Long) {
                        // Starting from 0, nine ticks raise it to 90 in about 1.8 s. The tenth
                        // tick sets 99 and disposes the timer, so the bar waits at 99 until
                        // endSaomiao hides it.
                        if (mProgress < 90){
                            mProgress += 10
                            val pro =  findViewById<ProgressBar>(R.id.activity_find_audio_progress)
                            pro.progress = mProgress
                        }else{
                            val pro =  findViewById<ProgressBar>(R.id.activity_find_audio_progress)
                            pro.progress = 99
                            if (mDisposable != null && !mDisposable!!.isDisposed()) {
                                mDisposable!!.dispose()
                            }
                        }
                    }

                    override fun onError(e: Throwable) {}

                })
    }
    /**
     * The isDisposed check lets this run from both message 2 and onDestroy without disposing
     * twice.
     */
    fun endSaomiao() {
        val pro =  findViewById<ProgressBar>(R.id.activity_find_audio_progress)
        pro.visibility = View.GONE
        if (mDisposable != null && !mDisposable!!.isDisposed()) {
            mDisposable!!.dispose()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the request code App.MY_PERMISSION_REQUEST_CODE is handled, and the grant is
        // checked again through packageManager rather than read from grantResults.
        if (requestCode == App.MY_PERMISSION_REQUEST_CODE) {
            if (PackageManager.PERMISSION_GRANTED == packageManager.checkPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, packageName)) {
                startCheCkFile()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer, then drops queued messages 1 and 2 so that neither touches the views
        // after destroy.
        endSaomiao()
        handler.removeCallbacksAndMessages(null)
        // Set to true as the screen closes; onCreate sets it back to false.
        SearchFileManger.isExit = true
    }
}
