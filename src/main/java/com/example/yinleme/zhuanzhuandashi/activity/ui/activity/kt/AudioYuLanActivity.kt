/*
 * Plays the audio file named by the launching intent's "path" extra, and shows its name, total
 * length, a progress bar and the elapsed time. It also offers a play/pause button and a share
 * action. MediaPlayer prepares in the background, and once ready it starts playing while an RxJava
 * interval ticking every 100 ms on the main thread copies the current position into the bar and
 * time label. Pause, completion and error each stop that ticker through closeDisposable, and the
 * play button starts a new ticker only after the stored one is disposed. onDestroy disposes the
 * ticker before releasing the player.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.concurrent.TimeUnit

class AudioYuLanActivity : BaseActivity<BasePresent>() {
    var path: String = ""
    /**
     * Holds the subscription of the most recent ticker; each onSubscribe overwrites it, so only
     * the latest ticker can be disposed through this field.
     */
    var mDisposable: Disposable? = null   //获取当前播放状态
    var mediaPlayer: MediaPlayer? = null
    /**
     * Set by the completion listener and cleared when the play button restarts, so a press after
     * the end rewinds to 0 instead of resuming.
     */
    var isCompletion = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_yu_lan)

        val layoutStatusHeight = findViewById<View>(R.id.layout_status_height)
        //沉浸式状态栏++++++++++++++++++++
        val layoutParams = layoutStatusHeight.getLayoutParams()
        // Sizes the placeholder view to the status bar height so the layout content starts below
        // the status bar.
        layoutParams.height = MyUtils.getStatusBarHeight(this)

        path = intent.getStringExtra("path")
        findViewById<TextView>(R.id.activity_audio_yu_lan_title).setText(MyUtils.getUrlFileName(path))
        findViewById<ImageView>(R.id.activity_audio_yu_lan_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })

        mediaPlayer = MediaPlayer()
        mediaPlayer?.setDataSource(path)
        // Start and duration reads are left to onPrepared, because duration has no valid value
        // until preparation finishes.
        mediaPlayer?.prepareAsync()
        mediaPlayer?.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer?) {
                mediaPlayer?.start()
                modiflyBtn(true)
                // The bar's max is the duration in milliseconds, so currentPosition maps directly
                // onto it; a 180000 ms track shows half full at position 90000.
                findViewById<ProgressBar>(R.id.activity_audio_yu_lan_progressbar).max = mediaPlayer!!.duration
                findViewById<TextView>(R.id.activity_audio_yu_lan_alltime).setText(MyUtils.stringForTime2(mediaPlayer!!.duration))

                // Ticks arrive on the main thread, so onNext can touch views and the player
                // directly.
                Observable.interval(100, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Observer<Long> {
                            override fun onComplete() {
                            }

                            override fun onSubscribe(d: Disposable) {
                                mDisposable = d
                            }

                            override fun onNext(value: Long) {
                                // Once position reaches duration, this ticker shows the full
                                // length, switches the icon to play and disposes itself.
                                if (mediaPlayer!!.currentPosition < mediaPlayer!!.duration) {
                                    findViewById<ProgressBar>(R.id.activity_audio_yu_lan_progressbar).progress = mediaPlayer!!.currentPosition
                                    findViewById<TextView>(R.id.activity_audio_yu_lan_nowtime).setText(MyUtils.stringForTime2(mediaPlayer!!.currentPosition))
                                } else {
                                    modiflyBtn(false)
                                    findViewById<TextView>(R.id.activity_audio_yu_lan_nowtime).setText(MyUtils.stringForTime2(mediaPlayer!!.duration))
                                    closeDisposable()
                                }
                            }

                            override fun onError(e: Throwable) {
                            }
                        })
            }
        })

        /**视频播放结束  */
        mediaPlayer?.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer?) {
                MyLogUtils.testLog("视频播放==onCompletion")
                // Marks the end so the next play press rewinds and clears the progress display.
                isCompletion = true
                modiflyBtn(false)
                // With 100 ms ticks the last update can stop short of the end, for example at
                // 179950 of 180000 ms, so the bar is forced to its max here.
                findViewById<ProgressBar>(R.id.activity_audio_yu_lan_progressbar).progress = mediaPlayer!!.duration
                findViewById<TextView>(R.id.activity_audio_yu_lan_nowtime).setText(MyUtils.stringForTime2(mediaPlayer!!.duration))
                closeDisposable()
            }
        })

        mediaPlayer?.setOnErrorListener(object : MediaPlayer.OnErrorListener {
            override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                modiflyBtn(false)
                closeDisposable()
                // Returning false makes MediaPlayer also call the completion listener, so an error
                // likewise sets isCompletion and shows the full duration.
                return false
            }

        })


        findViewById<ImageView>(R.id.activity_audio_yu_lan_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Pausing disposes the ticker so the bar and label freeze at the paused position.
                if (mediaPlayer!!.isPlaying) {
                    modiflyBtn(false)
                    closeDisposable()
                    mediaPlayer?.pause()
                } else {
                    modiflyBtn(true)
                    //判断是否已经停止订阅了
                    if (mDisposable != null && mDisposable!!.isDisposed) {
                        if (isCompletion) {
                            findViewById<ProgressBar>(R.id.activity_audio_yu_lan_progressbar).progress = 0
                            findViewById<TextView>(R.id.activity_audio_yu_lan_nowtime).setText("00:00")
                        }
                        //设置循环
                        Observable.interval(100, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : Observer<Long> {
                                    override fun onComplete() {
                                    }

                                    override fun onSubscribe(d: Disposable) {
                                        mDisposable = d
                                    }

                                    override fun onNext(value: Long) {
                                        // Unlike the first ticker, this one only disposes itself
                                        // at the end and leaves the icon and final time to the
                                        // completion listener.
                                        if (mediaPlayer!!.currentPosition < mediaPlayer!!.duration) {
                                            findViewById<ProgressBar>(R.id.activity_audio_yu_lan_progressbar).progress = mediaPlayer!!.currentPosition
                                            findViewById<TextView>(R.id.activity_audio_yu_lan_nowtime).setText(MyUtils.stringForTime2(mediaPlayer!!.currentPosition))
                                        } else {
                                            closeDisposable()
                                        }
                                    }

                                    override fun onError(e: Throwable) {
                                    }
                                })

                        // Rewinds only after completion; after a plain pause, start() resumes from
                        // the paused position.
                        if (isCompletion) {
                            mediaPlayer?.seekTo(0)
                        }
                        isCompletion = false
                    }

                    // Runs whether or not a ticker was restarted above.
                    mediaPlayer?.start()

                }

            }

        })

        findViewById<TextView>(R.id.activity_audio_yu_lan_fenxiang).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // 创建分享的Intent
                val shareIntent = Intent(Intent.ACTION_SEND)
                // 初始化URI
                val packageName = packageManager.getPackageInfo(packageName, 0).packageName
                var uri: Uri? = null

                // 检查Android版本是否>=7.0
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(this@AudioYuLanActivity, "$packageName.fileprovider", File(path))
                } else
                    uri = Uri.fromFile(File(path))

                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                // The MIME type is looked up from the file name, so the chooser lists apps that
                // accept that kind of file.
                shareIntent.setType(FilesImageManager.getInstance().getType(MyUtils.getUrlFileName(path)))
                startActivity(Intent.createChooser(shareIntent, "分享" + MyUtils.getUrlFileName(path) + "到"))

            }
        })
    }

    /**
     * Shows the pause icon while playing (true) and the play icon otherwise.
     */
    fun modiflyBtn(playNow: Boolean) {
        if (playNow) {
            findViewById<ImageView>(R.id.activity_audio_yu_lan_btn).setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.pause_lan))
        } else {
            findViewById<ImageView>(R.id.activity_audio_yu_lan_btn).setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.play_lan))
        }
    }

    /**
     * 关闭到时器
     */
    fun closeDisposable() {
        // The isDisposed check lets pause, completion, error, the tickers and onDestroy all call
        // this repeatedly.
        if (mDisposable != null && !mDisposable!!.isDisposed) {
            mDisposable!!.dispose()
        }

    }

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The ticker is disposed first so no later tick reads the player after it is released and
        // set to null below.
        closeDisposable()
        if (mediaPlayer != null) {
            mediaPlayer?.stop()
            mediaPlayer?.reset()
            mediaPlayer?.release()
            mediaPlayer = null
        }

    }
}
