/*
 * Drives the account tab of MainActivity: it shows the user's profile, membership state and a
 * horizontal strip of saved video and audio files, and routes taps to other screens. getInfor
 * fetches the profile over the network and copies it into this fragment's fields, App's static
 * fields and spUtils, then redraws the header. updataView redraws the same header from App alone.
 * Refreshes happen when the view is created, when the fragment is unhidden and when a MyEvent
 * arrives through EventBus, which is registered in onViewCreated and unregistered in
 * onDestroyView. getData rebuilds the file list from two stored JSON lists, and updataVideoList
 * pushes that list into one lazily created adapter.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.AboutActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.AudioYuLanActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CheHuiActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CustomerServiceActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.LookTextActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.MyFileActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OrderRecordActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PersonalInforActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.VideoYuLanActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseFragment
import com.example.yinleme.zhuanzhuandashi.bean.MyFilesBean
import com.example.yinleme.zhuanzhuandashi.event.MyEvent
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.umeng.analytics.MobclickAgent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.text.SimpleDateFormat
import java.util.Collections

import kotlinx.android.synthetic.main.fragment_my.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyFragment:BaseFragment(){

    /**
     * Set in onViewCreated by casting the host activity, so the fragment must be hosted by
     * MainActivity; it is used only to show the login dialog.
     */
    var mainActivity:MainActivity?=null
    var startTime = 0L
    /**
     * These profile fields are copied as extras into PersonalInforActivity and
     * OrderRecordActivity. getInfor or updataView fills them, and the logout branches reset them
     * to these defaults.
     */
    var name = ""
    /**
     * String flag compared against "1" for membership, the same form as the value stored under the
     * isVip key in spUtils.
     */
    var isVip = "0"
    var vipTime = ""
    var vipTimeText = "您尚不是会员"
    var head = ""
    var phone = ""
    /**
     * Holds the last value passed to checkVipName: the membership package name, "" for
     * non-members, or the login placeholder after logout.
     */
    var packName = ""
    /**
     * Created once by updataVideoList and reused afterwards; null means the RecyclerView has no
     * adapter yet.
     */
    var mAdapter:BaseQuickAdapter<MyFilesBean, BaseViewHolder>? = null

    var isAdShow = false

    var mHasShowDownloadActive = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mainActivity = activity as MainActivity

        // Sizes the spacer view to the status bar height so the header content starts below the
        // status bar.
        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(activity)

        // Must pair with the unregister in onDestroyView, because EventBus throws if the same
        // subscriber is registered twice.
        EventBus.getDefault().register(this)

        fragment_my_guanyu.setOnClickListener {
            val intent = Intent(activity,AboutActivity::class.java)
            startActivity(intent)
        }
        // An empty token means no login, so the login dialog is shown. Otherwise the profile
        // screen opens with the cached fields as extras. The avatar click below behaves the same
        // way.
        fragment_my_head_layout1.setOnClickListener {
            if (mApp.token.isEmpty()) {
                mainActivity?.showloginDialog()
            }else{
                val intent = Intent(activity,PersonalInforActivity::class.java)
                if (name.isEmpty()) {
                    name = ""
                }
                intent.putExtra("name",name)
                intent.putExtra("isVip",isVip)
                intent.putExtra("vipTime",vipTime)
                intent.putExtra("vipTimeText",vipTimeText)
                intent.putExtra("head",head)
                intent.putExtra("phone",phone)
                intent.putExtra("packName",packName)
                startActivity(intent)
            }
        }

        val titleName = getString(R.string.title_name)
        fragment_app_name.text = titleName

        fragment_my_version.text = "V " + AppUtils.getAppVersionName()

        var map = HashMap<String,String>()
        // Analytics page event, sent again every time onHiddenChanged shows the tab.
        map["page"] = "我的"
        MobclickAgent.onEvent( activity,"page_my",map)


        fragment_my_head1.setOnClickListener {
            if (mApp.token.isEmpty()) {
                mainActivity?.showloginDialog()
            }else{
                val intent = Intent(activity,PersonalInforActivity::class.java)
                if (name.isEmpty()) {
                    name = ""
                }
                intent.putExtra("name",name)
                intent.putExtra("isVip",isVip)
                intent.putExtra("vipTime",vipTime)
                intent.putExtra("vipTimeText",vipTimeText)
                intent.putExtra("head",head)
                intent.putExtra("phone",phone)
                intent.putExtra("packName",packName)
                startActivity(intent)
            }
        }

        fragment_my_vip1.setOnClickListener {
            var map = HashMap<String,String>()
            map["page"] = "我的进购买会员页"
            MobclickAgent.onEvent( activity,"page_my_vip",map)
            val intent = Intent(activity,OpenVipActivity::class.java)
            startActivity(intent)
        }

        fragment_my_yinsi.setOnClickListener {
            val intent = Intent(activity,LookTextActivity::class.java)
            intent.putExtra("title","隐私政策")
            startActivity(intent)
        }

        fragment_my_xieyi.setOnClickListener {
            val intent = Intent(activity,LookTextActivity::class.java)
            intent.putExtra("title","用户协议")
            startActivity(intent)
        }

        fragment_my_kefu.setOnClickListener {
            val intent = Intent(activity,CustomerServiceActivity::class.java)
            startActivity(intent)
        }

        // Order records need a login; without a token the login dialog is shown instead.
        fragment_my_dingdan.setOnClickListener {
            if (mApp.token.isNotEmpty()) {
                var intent = Intent(activity,OrderRecordActivity::class.java)
                intent.putExtra("name",name)
                intent.putExtra("isVip",isVip)
                intent.putExtra("vipTime",vipTime)
                intent.putExtra("vipTimeText",vipTimeText)
                intent.putExtra("head",head)
                intent.putExtra("packName",packName)
                startActivity(intent)
            }else{
                mainActivity?.showloginDialog()
            }
        }

        // The profile is fetched only when a token exists; otherwise the layout's default
        // logged-out header stays.
        if (mApp.token.isNotEmpty()) {
            getInfor()
        }

        // Hides the ad container at once, using the last stored membership flag, before any
        // network answer arrives.
        if (("1") == spUtils.getString("isVip")) {
            fragment_my_ad.visibility = View.GONE
        }

        // The chehui entry starts hidden and is shown only when AdUtils reports that channel.
        if (AdUtils.isXiaoMiChannel()) {
            fragment_my_chehui.visibility = View.VISIBLE
        }

        fragment_my_chehui.setOnClickListener {
            var intent = Intent(activity,CheHuiActivity::class.java)
            startActivity(intent)
        }

        // 设置LinearLayoutManager为横项布局
        val manager = LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false)
        // The horizontal manager makes the file strip scroll sideways.
        fragment_my_rv.layoutManager = manager

        // Adds a 9 dp divider in the theme background colour between items.
        fragment_my_rv.addItemDecoration(
            MyRecyclerViewDivider(
                getActivity(),
                LinearLayoutManager.VERTICAL,
                ConvertUtils.dp2px(9f),
                ContextCompat.getColor(getActivity()!!,R.color.theme_bg)
            )
        )

        // getData also writes the count label, so it can run only after the view exists.
        fileList = getData()
        updataVideoList()

        fragment_my_more.setOnClickListener {
            startActivity(Intent(activity,MyFileActivity::class.java))
        }
    }

    /**
     * Fetches the profile on the io scheduler and handles the result on the main thread. Code 1
     * with data updates the fields, App and spUtils, then redraws. Code 401 asks the user to log
     * in again, and any other code shows the server's msg. Each handled path calls dismissDialog,
     * whether or not the caller showed one.
     */
    fun getInfor() {
        ApiManage.getApi().getMy(mApp.token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { null }
            .doOnNext {
                dismissDialog()
                if (it != null) {
                    if (it.code == 1) {//请求成功

                        if (it.data != null) {
                            // App keeps the global copy that updataView and other screens read.
                            App.getApp().userId = it.data.getUser_id()
                            name = it.data.nickname
                            isVip = it.data.isvip
                            fragment_my_name1.text = name
                            head = it.data.avatar
                            phone = it.data.mobile
                            ImageLoadUtils.loadCircleCropImage(it.data.avatar, fragment_my_head1,R.mipmap.no_login_head)

                            App.isVip = it.data.isvip
                            App.vip_type = it.data.vip_type
                            App.vip_times = it.data.vip_times
                            App.free_times = it.data.free_times
                            App.buySingPack = it.data.have_singleday_package

                            App.name = name
                            App.head = head
                            App.mobile = phone

                            // Persisted so that onViewCreated and onHiddenChanged can hide the ad
                            // before the next request returns.
                            spUtils.put("isVip",App.isVip)

                            if (it.data.isvip == "1"){
                                //已开通会员
                                fragment_my_ad.visibility = View.GONE
                                if (it.data.vip != null) {
                                    if (it.data.vip.package_auth != null) {
                                        var packauth = it.data.vip.package_auth
                                        // The package limits arrive as strings and are parsed with
                                        // toInt, which throws on a non-numeric value.
                                        App.Viplimit = packauth.file_maxsize.toInt()//最大文件大小
                                        App.VipDayCiShu = packauth.file_limit_num.toInt()//最大转换次数
                                        App.VipShuiYin = packauth.have_watermark.toInt()//是否需要水印
                                        App.VipHeBing = packauth.table_merge.toInt()//是否行合并
                                        App.VipPiLiang = packauth.batch_process.toInt()//是否批量转换

                                    }
                                }
                                // vip_type "1" is shown as a time-based plan with an expiry date;
                                // any other type is shown as a count-based plan with its remaining
                                // uses.
                                if (it.data.vip != null && App.vip_type == "1"){
                                    //开通了包月包年会员

                                    val dateFormat = SimpleDateFormat("yyyy-MM-dd")
                                    // exptime is in seconds, hence the ×1000 before formatting as
                                    // yyyy-MM-dd; for example, 1700000000 becomes 1700000000000
                                    // ms.
                                    val format = TimeUtils.millis2String(it.data.vip.exptime.toLong() * 1000,dateFormat)
                                    vipTime = it.data.vip.exptime
                                    vipTimeText = "有效期至" + format
                                    App.vipTime = vipTime
                                    App.vipTimeText = vipTimeText
                                    fragment_my_time1.text = "ID:" + App.getApp().userId
                                    fragment_my_time2.text = Html.fromHtml(vipTimeText)

                                }else{
                                    //开通了按次会员

                                    vipTimeText = "会员：" + "<font color=\"#FB4F4B\">剩余" + App.vip_times + "次</font>"
                                    App.vipTimeText = vipTimeText
                                    fragment_my_time1.text = "ID:" + App.getApp().userId
                                    fragment_my_time2.text = Html.fromHtml(vipTimeText)
                                }
                                // Without vip details, the package name falls back to a fixed
                                // count-purchase label.
                                if (it.data.vip != null) {
                                    checkVipName(it.data.vip.name)
                                }else{
                                    checkVipName("按次购买")
                                }
                            }else{
                                //尚未开通会员
                                fragment_my_time1.text = "ID:" + App.getApp().userId
                                fragment_my_time2.text = "您尚不是会员"

                                // An empty name selects the default button label.
                                checkVipName("")
                            }
                        }else{
                            MyToastUtils.showToast("获取我的信息失败!")
                        }
                    }else if (it.code == 401) {
                        MyToastUtils.showToast("请重新登录!")
                    }else{
                        MyToastUtils.showToast(it.msg)
                    }
                }else{
                    MyToastUtils.showToast("获取我的信息失败!")
                }
            }
            .doOnError{
                dismissDialog()
                MyToastUtils.showToast("获取我的信息失败!")
            }
            .subscribe({}, {})
    }

    /**
     * Records the package name in packName and sets the member button label by substring match.
     * Names containing 周, 年 or 超级 get the renew label. Every other name, including "" and the
     * login placeholder, gets the open-now label. For example, a name containing 年 gets 续费会员. The
     * button is made visible in every branch.
     */
    fun checkVipName(name:String) {
        packName = name
        if (name.contains("周")) {
            fragment_my_vip1.visibility = View.VISIBLE
            fragment_my_vip1.text = "续费会员"
        }else if (name.contains("年")) {
            fragment_my_vip1.visibility = View.VISIBLE
            fragment_my_vip1.text = "续费会员"
        }else if (name.contains("超级")) {
            fragment_my_vip1.visibility = View.VISIBLE
            fragment_my_vip1.text = "续费会员"
        } else if (name.contains("登录")) {
            fragment_my_vip1.visibility = View.VISIBLE
            fragment_my_vip1.text = "立即开通"
        } else {
            fragment_my_vip1.visibility = View.VISIBLE
            fragment_my_vip1.text = "立即开通"
        }
    }


    /**
     * Runs when the fragment is shown or hidden. Each time it becomes visible it hides the ad for
     * stored members. With a token it shows a loading dialog and calls getInfor; without one it
     * resets the header and cached fields. It then reloads the file list and logs the page event
     * again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (("1") == spUtils.getString("isVip")) {
                fragment_my_ad.visibility = View.GONE
            }

            if (mApp.token.isNotEmpty()) {
                showDialog()
                getInfor()

            }else{
                fragment_my_name1.text = "立即登录"
                fragment_my_time2.text = "开通会员权益"
                fragment_my_time1.text = "登录后畅享更多功能"
                ImageLoadUtils.loadCircleCropImage(R.mipmap.no_login_head, fragment_my_head1,R.mipmap.no_login_head)
                checkVipName("立即登录")
                // Resets the cached profile so the extras sent to other screens match the
                // logged-out header.
                name = ""
                isVip = "0"
                vipTime = ""
                vipTimeText = "您尚不是会员"
                head = ""
            }

            fileList = getData()
            updataVideoList()

            var map = HashMap<String,String>()
            map["page"] = "我的"
            MobclickAgent.onEvent( activity,"page_my",map)

        }
    }

    /**
     * Delivered on the main thread, so views can be touched directly. "login" and "updata" redraw
     * from App. "pay" shows member state at once and then fetches the real profile. Any other type
     * is treated as logout and resets the header and cached fields.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(event:MyEvent){
        if (event.type == "login" || event.type == "updata") {
            //登录成功或者刷新信息
            updataView()
        }else if (event.type == "pay") {
            //购买成功
            isVip = "1"
            // Clears any loaded ad views as well as hiding the container, because the user has
            // just paid.
            fragment_my_ad.removeAllViews()
            fragment_my_ad.visibility = View.GONE
            // This local name shadows the field, so the field keeps its value; only packName
            // changes, through checkVipName.
            var name = event.name
            checkVipName(name)
            showDialog()
            // getInfor runs 500 ms later on the main looper and dismisses the dialog shown just
            // above.
            Handler().postDelayed({
                getInfor()
            },500)

        }else{
            fragment_my_time1.text = "登录后畅享更多功能"
            fragment_my_time2.text = "开通会员权益"
            fragment_my_name1.text = "立即登录"
            ImageLoadUtils.loadCircleCropImage(R.mipmap.no_login_head, fragment_my_head1,R.mipmap.no_login_head)
            checkVipName("立即登录")
            name = ""
            isVip = "0"
            vipTime = ""
            vipTimeText = "您尚不是会员"
            head = ""
        }
    }


    /**
     * Redraws from App's global copy instead of the network, so it shows only what an earlier
     * getInfor or another screen stored there. It also reloads the file list.
     */
    fun updataView() {
        name = App.name
        isVip = App.isVip
        fragment_my_name1.text = name
        head = App.head
        phone = App.mobile
        ImageLoadUtils.loadCircleCropImage(head, fragment_my_head1,R.mipmap.no_login_head)

        fileList = getData()
        updataVideoList()

        if (App.isVip == "1"){
            //已开通会员
            fragment_my_ad.removeAllViews()
            fragment_my_ad.visibility = View.GONE
            vipTime = App.vipTime
            vipTimeText = App.vipTimeText
            fragment_my_time1.text = "ID:" + App.getApp().userId
            fragment_my_time2.text = Html.fromHtml(App.vipTimeText)
            // The package name here comes from App.goodsName, not from the vip name that getInfor
            // uses.
            checkVipName(App.goodsName)
        }else{
            //尚未开通会员
            fragment_my_time1.text = "ID:" + App.getApp().userId
            fragment_my_time2.text = "您尚不是会员"

            checkVipName("")
        }
    }

    /**
     * Source list for the adapter; getData results replace it whole, and it is never changed in
     * place here.
     */
    var fileList:List<MyFilesBean> = ArrayList()

    /**
     * Reads two Gson JSON arrays stored under saveVideoList and saveAudioList. It drops entries
     * whose file no longer exists on disk and tags the rest as video or audio. It then appends
     * audio after video, sorts newest first and writes the total to the count label. An empty
     * stored string leaves that list empty. The filtered lists are not written back to spUtils.
     */
    fun getData(): List<MyFilesBean> {
        var videoList: MutableList<MyFilesBean> = ArrayList()
        var audioList: MutableList<MyFilesBean> = ArrayList()
        var list = ArrayList<MyFilesBean>()
        val savedVideoListJson = spUtils.getString("saveVideoList")
        val savedAudioListJson = spUtils.getString("saveAudioList")
        if (savedVideoListJson.isNotEmpty()) {
            val listType = object : TypeToken<MutableList<MyFilesBean>>() {}.type
            // The TypeToken keeps the generic element type, so Gson builds MyFilesBean objects
            // rather than maps.
            videoList = Gson().fromJson(savedVideoListJson, listType) as MutableList<MyFilesBean>

            // Removing through the iterator lets the list be filtered in place without a
            // ConcurrentModificationException.
            var it = videoList.iterator()
            while(it.hasNext()){
                var bean = it.next()
                if (!File(bean.path).exists()) {
                    it.remove()
                }else{
                    bean.type = "video"
                }
            }
        }
        if (savedAudioListJson.isNotEmpty()) {
            val listType = object : TypeToken<MutableList<MyFilesBean>>() {}.type
            audioList = Gson().fromJson(savedAudioListJson, listType) as MutableList<MyFilesBean>

            var it = audioList.iterator()
            while(it.hasNext()){
                var bean = it.next()
                if (!File(bean.path).exists()) {
                    it.remove()
                }else{
                    bean.type = "audio"
                }
            }
        }

        //合并两个list，视频和音频
        list.addAll(videoList)
        list.addAll(audioList)
        sort(list)

        // The label shows only entries whose file still exists, not the stored count.
        fragment_my_number.text = list.size.toString()

        return list
    }

    /**
     * Sorts by time, newest first. When o1 is earlier, compare returns 1, so o2 goes first. For
     * times 5 and 9, compare(5, 9) is 1, so 9 comes before 5. Equal times return 0, and because
     * Collections.sort is stable, their video-before-audio order stays.
     */
    fun sort(list:MutableList<MyFilesBean>) {
        Collections.sort(list,object :Comparator<MyFilesBean>{
            override fun compare(o1: MyFilesBean?, o2: MyFilesBean?): Int {
                if (o1?.time!! < o2?.time!!) {
                    return 1
                }
                return if (o1?.time!! > o2?.time!!) {
                    -1
                } else 0
            }

        })
    }

    /**
     * The first call builds the adapter on fileList and attaches it to the RecyclerView. Later
     * calls hand over the new list with setNewData and redraw.
     */
    fun updataVideoList() {
        if (mAdapter == null) {
            mAdapter = object : BaseQuickAdapter<MyFilesBean, BaseViewHolder>(R.layout.item_my_video_list,fileList) {
                override fun convert(helper: BaseViewHolder?, item: MyFilesBean?) {
                    helper?.setText(R.id.item_my_video_name, item?.name)
                    val ivImage = helper?.getView<ImageView>(R.id.item_my_video_image)
                    // Audio items get a fixed icon. Video items get a Glide-decoded frame, with
                    // the video icon as placeholder and on error.
                    if (item?.type == "audio") {
                        ivImage!!.setImageDrawable(ActivityCompat.getDrawable(activity!!, R.drawable.audio_default_icon))
                    }else{
                        // frame(1000) asks Glide for the frame at 1000 microseconds, that is 1 ms
                        // into the video.
                        Glide.with(activity!!)
                            .load(item?.path)
                            .apply(RequestOptions().frame(1000).centerCrop()
                                .placeholder(R.drawable.video_default_icon)
                                .error(R.drawable.video_default_icon)
                            )
                            .into(ivImage!!)
                    }
                    // Routes taps: audio opens AudioYuLanActivity; names ending in .gif, in any
                    // case, open VideoYuLanActivity; other videos go to an external viewer through
                    // ACTION_VIEW.
                    helper?.itemView?.setOnClickListener {
                        if (item?.type == "audio") {
                            val intent = Intent(activity, AudioYuLanActivity::class.java)
                            intent.putExtra("path", item?.path)
                            startActivity(intent)
                        }else{
                            if (item?.name!!.toLowerCase().endsWith(".gif")) {
                                val intent = Intent(activity, VideoYuLanActivity::class.java)
                                intent.putExtra("path", item?.path)
                                startActivity(intent)
                            }else{
                                val intent1 = Intent(Intent.ACTION_VIEW)
                                val packageManager: PackageManager =
                                    activity!!.packageManager;
                                val packageInfo: PackageInfo = packageManager.getPackageInfo(
                                    activity!!.packageName,
                                    0
                                );
                                val packageName: String = packageInfo.packageName
                                var contentUri: Uri
                                // From Android N, passing a file URI to another app throws
                                // FileUriExposedException. So a FileProvider content URI is used,
                                // which needs a provider declared with the authority packageName +
                                // ".fileprovider". Older versions get a plain file URI.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    contentUri = FileProvider.getUriForFile(activity!!, packageName + ".fileprovider",
                                        File(item?.path))
                                }else {
                                    contentUri = Uri.fromFile(File(item?.path))
                                }
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                // Lets the receiving viewer read the content URI without holding
                                // storage permission itself.
                                intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent1.setDataAndType(contentUri, "video/*")
                                startActivity(intent1)
                            }
                        }
                    }
                }
            }
            fragment_my_rv.adapter =mAdapter
        }else{
            mAdapter?.setNewData(fileList)
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Unregisters so that EventBus stops holding this fragment and stops delivering events that
     * would touch views already destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    private fun getUnifiedBannerLayoutParams(): LinearLayout.LayoutParams {
        val point = Point()
        activity!!.windowManager.defaultDisplay.getSize(point)
        return LinearLayout.LayoutParams(ConvertUtils.dp2px(344f),ConvertUtils.dp2px(68f))
    }
}
