/*
 * Lists the device's video files grouped by day, shows each day as a three-column thumbnail grid,
 * and opens a compression or a details screen for the file the user taps. onCreate reads the type,
 * end and title extras and, once read permission is granted, calls startCheCkFile. That method
 * starts a timed progress bar and hands two Runnables to ThreadManager: one groups the results of
 * MyUtils.getVideoFile(end), the other walks the storage root with SearchFileManger and builds its
 * own groups. Each posts a message to the main-thread handler, which binds or refreshes a
 * two-level adapter over dataList. The background work and the handler share dataList,
 * allfileList2 and existTimeList.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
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
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.VideoFileBean
import com.example.yinleme.zhuanzhuandashi.bean.VideoFileBean2
import com.example.yinleme.zhuanzhuandashi.manager.SearchFileManger
import com.example.yinleme.zhuanzhuandashi.manager.ThreadManager
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.io.File
import java.text.SimpleDateFormat
import java.util.Comparator
import java.util.concurrent.TimeUnit

@Suppress("IMPLICIT_CAST_TO_ANY")
class FindVideoActivity : BaseActivity<BasePresent>() {



    /**
     * Requested through MyUtils.requestPermissions when read access is missing on API 23 or later;
     * the answer arrives in onRequestPermissionsResult.
     */
    var permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    /**
     * Passed on unchanged to the next screen and to the file scan.
     */
    var type = ""
    /**
     * Passed to both MyUtils.getVideoFile and SearchFileManger.searchVideoFiles.
     */
    var end = ""
    /**
     * Shown as the screen title, and also decides which screen a tapped video opens.
     */
    var mTitle = ""
    var allFileList : MutableList<VideoFileBean> = ArrayList()
    /**
     * The flat list of videos sorted newest first; its size is the count shown in brackets next to
     * the title.
     */
    var allfileList2 : MutableList<VideoFileBean> =  ArrayList()
    /**
     * The day groups that the outer adapter reads; this instance is kept, and only its contents
     * are replaced.
     */
    var dataList : MutableList<VideoFileBean2> = ArrayList()
    var dataList2 : MutableList<VideoFileBean2> = ArrayList()
    /**
     * Day labels already grouped, each stored with a trailing "/"; membership is tested by
     * searching the list's toString text.
     */
    var existTimeList: MutableList<String> = ArrayList()
    /**
     * Built by whichever handler message arrives first; later messages only notify it.
     */
    var adapter: BaseQuickAdapter<VideoFileBean2, BaseViewHolder>? = null
    /**
     * Root directory that the file scan walks.
     */
    var path = SDCardUtils.getSDCardPathByEnvironment()

    /*Progress*/
    var mProgress = 0
    /**
     * Subscription of the progress timer, kept so that either the timer itself or endSaomiao can
     * stop it.
     */
    var mDisposable: Disposable? = null

   /**
    * Created on the main thread while the activity is built, so both messages are handled there
    * and may touch views.
    */
   val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // Message 1 comes from the database query and message 2 from the file scan; message 1
            // always comes first, since ThreadManager runs the two in order.
            when (msg?.what) {
                //静态读取数据库文件
                1 -> {
                    // One row per day group: the day label above a nested grid that holds that
                    // day's videos.
                    adapter = object : BaseQuickAdapter<VideoFileBean2, BaseViewHolder>(R.layout.item_video_title_list, dataList) {
                        override fun convert(helper: BaseViewHolder?, item: VideoFileBean2?) {
                            helper?.setText(R.id.item_video_title_text, item?.data)
                            val recyclerView = helper?.getView<RecyclerView>(R.id.item_video_title_rv)
                            // Vertical scrolling is turned off so the nested grid lays out at full
                            // height and only the outer list scrolls.
                            val manager = object : GridLayoutManager(this@FindVideoActivity, 3) {
                                override fun canScrollVertically(): Boolean {
                                    return false
                                }
                            }
                            recyclerView!!.layoutManager = manager
                            // Binds the group's own file list, so each grid shows only the videos
                            // from that day.
                            val adapter2 = object : BaseQuickAdapter<VideoFileBean, BaseViewHolder>(R.layout.item_find_video_list, item?.list) {
                                override fun convert(helper: BaseViewHolder?, item: VideoFileBean?) {
                                    val videoImageView = helper?.getView<ImageView>(R.id.item_find_video_list_im)
                                    // Shows the lowercased file type taken from the file name.
                                    helper?.setText(R.id.item_find_video_list_type, MyUtils.getFileType(item?.fileName).toLowerCase())
                                    helper?.setText(R.id.item_find_video_list_size, MyUtils.FormetFileSize(FileUtils.getFileLength(item?.path)))
                                    //用glide展示视频第1秒的画面作为封面
                                    Glide.with(this@FindVideoActivity)
                                            .load(item?.path)
                                            .apply(RequestOptions().frame(1000).centerCrop().placeholder(R.drawable.no_video).error(R.drawable.no_video))
                                            .into(videoImageView!!)
                                    // Tapping a thumbnail opens the next screen with the path,
                                    // title and type extras.
                                    helper?.itemView?.setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            // The compression title leads to
                                            // VideoCompressActivity; any other title leads to
                                            // VideoDetailsActivity.
                                            if (mTitle.equals("视频压缩")){
                                                val intent = Intent(this@FindVideoActivity, VideoCompressActivity::class.java)
                                                intent.putExtra("path", item?.path)
                                                intent.putExtra("title", mTitle)
                                                intent.putExtra("type",type)
                                                startActivity(intent)
                                            }else {
                                                val intent = Intent(this@FindVideoActivity, VideoDetailsActivity::class.java)
                                                intent.putExtra("path", item?.path)
                                                intent.putExtra("title", mTitle)
                                                intent.putExtra("type",type)
                                                startActivity(intent)
                                            }
                                            // Closes the picker, so going back from the next
                                            // screen does not return here.
                                            finish()
                                        }
                                    })
                                }
                            }
                            recyclerView.adapter = adapter2
                        }
                    }
                    var recyclerView: RecyclerView = findViewById(R.id.activity_find_video_rv)
                    recyclerView.setAdapter(adapter)
                    // The list is only made visible and the empty layout hidden when at least one
                    // group exists; otherwise the layout keeps its initial state.
                    if (dataList.size > 0) {
                        var rv: RecyclerView = findViewById(R.id.activity_find_video_rv)
                        rv.visibility = View.VISIBLE
                        var layout: LinearLayout = findViewById(R.id.activity_find_video_no_file)
                        layout.visibility = View.GONE
                    }
                    var numberTV: TextView = findViewById(R.id.activity_find_video_number)
                    // For example, 12 videos show as "(12)".
                    numberTV.setText("(" + allfileList2.size + ")")
                }
                //动态搜索手机文件
                2 -> {
                    // The scan's groups take the place of the shown ones here, on the main thread
                    // that the adapter reads them on.
                    dataList.clear()
                    dataList.addAll(msg.obj as List<VideoFileBean2>)
                    // The scan has finished, so the progress animation stops here, whether or not
                    // it found anything.
                    endSaomiao()
                    // The adapter is built the same way as in message 1 when no adapter exists
                    // yet.
                    if (adapter == null) {
                        adapter = object : BaseQuickAdapter<VideoFileBean2, BaseViewHolder>(R.layout.item_video_title_list, dataList) {
                            override fun convert(helper: BaseViewHolder?, item: VideoFileBean2?) {
                                helper?.setText(R.id.item_video_title_text, item?.data)
                                val recyclerView = helper?.getView<RecyclerView>(R.id.item_video_title_rv)
                                val manager = object : GridLayoutManager(this@FindVideoActivity, 3) {
                                    override fun canScrollVertically(): Boolean {
                                        return false
                                    }
                                }
                                recyclerView!!.layoutManager = manager
                                val adapter2 = object : BaseQuickAdapter<VideoFileBean, BaseViewHolder>(R.layout.item_find_video_list, item?.list) {
                                    override fun convert(helper: BaseViewHolder?, item: VideoFileBean?) {
                                        val videoImageView = helper?.getView<ImageView>(R.id.item_find_video_list_im)
                                        helper?.setText(R.id.item_find_video_list_type, MyUtils.getFileType(item?.fileName).toLowerCase())
                                        helper?.setText(R.id.item_find_video_list_size, MyUtils.FormetFileSize(FileUtils.getFileLength(item?.path)))
                                        //用glide展示视频第1秒的画面作为封面
                                        Glide.with(this@FindVideoActivity)
                                                .load(item?.path)
                                                .apply(RequestOptions().frame(1000).centerCrop().placeholder(R.drawable.no_video).error(R.drawable.no_video))
                                                .into(videoImageView!!)
                                        helper?.itemView?.setOnClickListener(object : View.OnClickListener {
                                            override fun onClick(v: View?) {
                                                if (mTitle.equals("视频压缩")){
                                                    val intent = Intent(this@FindVideoActivity, VideoCompressActivity::class.java)
                                                    intent.putExtra("path", item?.path)
                                                    intent.putExtra("title", mTitle)
                                                    intent.putExtra("type",type)
                                                    startActivity(intent)
                                                }else {
                                                    val intent = Intent(this@FindVideoActivity, VideoDetailsActivity::class.java)
                                                    intent.putExtra("path", item?.path)
                                                    intent.putExtra("title", mTitle)
                                                    intent.putExtra("type",type)
                                                    startActivity(intent)
                                                }
                                                finish()
                                            }
                                        })
                                    }
                                }
                                recyclerView.adapter = adapter2
                            }
                        }
                        var recyclerView: RecyclerView = findViewById(R.id.activity_find_video_rv)
                        recyclerView.setAdapter(adapter)
                    } else {
                        // The adapter still holds the same dataList instance, so a notify is
                        // enough to show the new contents.
                        adapter?.notifyDataSetChanged()
                    }
                    if (dataList.size > 0) {
                        var recyclerView: RecyclerView = findViewById(R.id.activity_find_video_rv)
                        recyclerView.visibility = View.VISIBLE
                        var layout: LinearLayout = findViewById(R.id.activity_find_video_no_file)
                        layout.visibility = View.GONE
                    } else {
                        // With no groups, only the hint text changes, to a "no related video
                        // found" message.
                        var textHint: TextView = findViewById(R.id.activity_find_video_hint)
                        textHint.setText("未发现相关视频")
                    }
                    var numberTV: TextView = findViewById(R.id.activity_find_video_number)
                    numberTV.setText("(" + allfileList2.size + ")")
                }

            }
        }
    }


    /**
     * Sets up the title bar, back button and outer list, then starts the search at once if read
     * permission is already granted.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_video)
        //修改状态栏高度
        var view = findViewById<View>(R.id.layout_status_height)
        // Sizes the spacer view to the status bar height, so content starts below it.
        view.layoutParams.height = MyUtils.getStatusBarHeight(this)
        // Cleared before any scan starts; onDestroy sets it again.
        SearchFileManger.isExit = false
        type = intent.getStringExtra("type")
        end = intent.getStringExtra("end")
        mTitle = intent.getStringExtra("title")
        //标题
        var titleTv: TextView = findViewById(R.id.activity_find_video_title)
        titleTv.setText(mTitle)
        //返回
        var back: ImageView = findViewById(R.id.activity_find_video_back)
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // The outer list stacks the day groups vertically.
        val manager = LinearLayoutManager(this)
        val recyclerView = findViewById<RecyclerView>(R.id.activity_find_video_rv)
        recyclerView.layoutManager = manager
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startCheCkFile()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MyUtils.requestPermissions(this, permissions)
        }
    }

    /*开启查询文件数据库和扫描手机文件*/
    fun startCheCkFile() {
        // Shows the progress bar before any background work is queued.
        startSaomiao()
        //数据库的搜索
        val runnable1 = Runnable {
            //数据库的搜索
            allfileList2 = MyUtils.getVideoFile(end)

            // sdf makes the day label shown on each group; sdf2's yyyy-MM-dd text, with the dashes
            // removed, becomes an eight-digit yyyyMMdd Long, so later days get larger numbers.
            var sdf = SimpleDateFormat("yyyy年MM月dd日")
            var sdf2 = SimpleDateFormat("yyyy-MM-dd")
            // Sorts newest first. For times 100 and 200, comparing (100, 200) gives diff 100 and
            // returns 1, so 100 goes after 200. Returning the sign instead of diff avoids
            // narrowing a Long difference to an Int.
            allfileList2.sortWith(Comparator { file1, file2 ->
                val diff = file2.modfiedTime - file1.modfiedTime
                when {
                    diff < 0 -> -1
                    diff == 0L -> 0
                    else -> 1
                }
            })

            // Rebuilds the groups from scratch on each run of the query.
            this.dataList.clear()
            for (file in allfileList2) {
                var bean = VideoFileBean2()
                    //判断存在于存在的集合中，新建一个条目
                    if (!(this.existTimeList.toString().contains(TimeUtils.millis2String(file.modfiedTime, sdf)))){
                        bean.data = TimeUtils.millis2String(file.modfiedTime,sdf)
                        bean.time = TimeUtils.millis2String(file.modfiedTime,sdf2).replace("-","").toLong()
                        bean.list = ArrayList()
                        // The trailing "/" separates entries in the text that the contains check
                        // searches.
                        this.existTimeList.add(TimeUtils.millis2String(file.modfiedTime,sdf) +"/")
                        dataList.add(bean)
                    }
                   //为条目添加item
                    for (item in dataList){
                        if (item.data == TimeUtils.millis2String(file.modfiedTime,sdf)){
                            item.list.add(file)
                        }
                    }
            }
            // Tells the handler that the query's groups are ready.
            val message = Message()
            message.what = 1
            handler.sendMessage(message)
        }
        //扫描手机中video
        val runnable2 = Runnable {
            //动态的搜索
            val files = SearchFileManger.searchVideoFiles(File(path), end, type)
            // The scan builds lists of its own, which replace the database query's only when
            // message 2 is handled, so no list that the screen shows changes under it.
            val allfileList2: MutableList<VideoFileBean> = ArrayList()
            // Builds a bean for each file found, reading the name, modified time, path, duration
            // and size straight from the file system.
            for (file in files) {
                var bean = VideoFileBean()
                bean.fileName = file.name
                //文件最后修改的时间
                bean.modfiedTime = file.lastModified()
                //文件路径
                bean.path = file.absolutePath
                // Reads the duration file by file, so this loop costs more the more videos are
                // found.
                bean.duration = MyUtils.getLocalVideoDuration(file.absolutePath)
                //文件大小
                bean.size = FileUtils.getFileLength(file.absolutePath)
                allfileList2.add(bean)
            }
            var sdf = SimpleDateFormat("yyyy年MM月dd日")
            var sdf2 = SimpleDateFormat("yyyy-MM-dd")
            allfileList2.sortWith(Comparator { file1, file2 ->
                val diff = file2.modfiedTime - file1.modfiedTime
                when {
                    diff < 0 -> -1
                    diff == 0L -> 0
                    else -> 1
                }
            })
            // A local list that shadows the field; it reaches the screen only through message 2.
            val dataList: MutableList<VideoFileBean2> = ArrayList()
            // Cleared so the query's labels do not count here: without this, each day the query
            // already grouped would be skipped, and its files would land in no local group.
            existTimeList.clear()
            for (file in allfileList2) {
                var bean = VideoFileBean2()
                //判断存在于存在的集合中，新建一个条目
                if (!(this.existTimeList.toString().contains(TimeUtils.millis2String(file.modfiedTime, sdf)))){
                    bean.data = TimeUtils.millis2String(file.modfiedTime,sdf)
                    bean.time = TimeUtils.millis2String(file.modfiedTime,sdf2).replace("-","").toLong()
                    bean.list = ArrayList()
                    this.existTimeList.add(TimeUtils.millis2String(file.modfiedTime,sdf) +"/")
                    dataList.add(bean)
                }
                //为条目添加item
                for (item in dataList){
                    if (item.data == TimeUtils.millis2String(file.modfiedTime,sdf)){
                        item.list.add(file)
                    }
                }
            }
            // Publishes the scan's flat list, so message 2's count reflects the scan.
            this.allfileList2 = allfileList2
            val message = Message()
            message.what = 2
            // The handler copies these groups into the field dataList.
            message.obj = dataList
            handler.sendMessage(message)
        }
        ThreadManager.getInstance().run(runnable1)
        ThreadManager.getInstance().run(runnable2)
    }

    /*开始搜索动画*/
    fun startSaomiao() {
        var probar: ProgressBar = findViewById<ProgressBar>(R.id.activity_find_video_progress)
        probar.visibility = View.VISIBLE
        // Ticks every 200 ms on the main thread. Nine ticks take the bar to 90 at about 1.8 s, and
        // the next tick sets 99 and stops the timer, so the bar waits at 99 until endSaomiao hides
        // it.
        Observable.interval(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    override fun onSubscribe(d: Disposable) {
                        // Keeps the subscription, so the tick handler and endSaomiao can stop the
                        // timer.
                        mDisposable = d;
                    }

                    override fun onNext(t: Long) {
                        if (mProgress < 90) {
                            mProgress += 10
                            var probar: ProgressBar = findViewById<ProgressBar>(R.id.activity_find_video_progress)
                            probar.setProgress(mProgress)
                        } else {
                            var probar: ProgressBar = findViewById<ProgressBar>(R.id.activity_find_video_progress)
                            probar.setProgress(99)
                            if (mDisposable != null) {
                                if (!mDisposable!!.isDisposed()) {
                                    mDisposable?.dispose();
                                }
                            }
                        }
                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {

                    }
                })

    }

    /*结束搜索动画*/
    fun endSaomiao() {
        // Hides the bar and stops the timer if it is still running, so calling it again, for
        // example from onDestroy after the scan, does nothing more.
        var probar: ProgressBar = findViewById<ProgressBar>(R.id.activity_find_video_progress)
        probar.visibility = View.GONE
        mDisposable?.let {
            if (!mDisposable!!.isDisposed()) {
                mDisposable?.dispose()
            }
        }
    }
    /**
     * Starts the search only for this app's request code and only when read access was granted; a
     * denial leaves the screen without a search.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == App.MY_PERMISSION_REQUEST_CODE) {
            if (packageManager.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, packageName) != PackageManager.PERMISSION_GRANTED) {
            } else {
                startCheCkFile()
            }
        }
    }

    /**
     * This screen uses a plain BasePresent.
     */
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }
    /**
     * Stops the animation, drops any result messages still queued, so the handler does not touch
     * this activity's views after destroy, and sets SearchFileManger.isExit.
     */
    override fun onDestroy() {
        super.onDestroy()
        endSaomiao()
        //一定要记得销毁handler 和子线程
        handler.removeCallbacksAndMessages(null)
        SearchFileManger.isExit = true
    }
}
