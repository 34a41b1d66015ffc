/*
 * Builds the home screen. It shows a banner of two local drawables and rows of tap targets that
 * open file-picking screens with "type", "end" and "title" extras. It also fills three fixed grids
 * of video conversions and four icon grids loaded from a server config request. onViewCreated
 * wires the views, then calls getBanner, init, showDialog and getConfigList in that order. The
 * request's answer reaches initList, which sorts the config items into four lists.
 * configDisposable holds that request so onDestroyView can dispose of it, because getBanner, init
 * and initList all read the view through view!! and throw once it is gone.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Outline
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FindAudioActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FindVideoActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.MyFileActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseFragment
import com.example.yinleme.zhuanzhuandashi.bean.BannerBean
import com.example.yinleme.zhuanzhuandashi.bean.IconListBean
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.makeramen.roundedimageview.RoundedImageView
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

/**
 * Also acts as the banner's click listener, so every banner page routes through OnBannerClick.
 */
class HomePageFragment : BaseFragment(), OnBannerListener {
	var mActivity: MainActivity? = null

	var startTime: Long = 0
	var mHasShowDownloadActive: Boolean = false

	/**
	 * Drawable resource ids, not URLs; the banner hands each one to GlideImageLoader.displayImage
	 * as its path.
	 */
	var images: List<Int> = mutableListOf(R.drawable.banner1, R.drawable.banner2)
	var inforList: List<BannerBean.Data> = mutableListOf()
	/** The config request, released with the view that its answer fills. */
	var configDisposable: Disposable? = null

	/**
	 * Parallel to videozhmp4type: the grid adapter reads both lists at the same row index, so they
	 * must keep the same length and order.
	 */
	var videozhmp4 = mutableListOf("MP4转TS","MP4转AVI","MP4转MKV","MP4转MOV","MP4转MPEG")
	var videozhmp4type = mutableListOf("mp4tots","mp4toavi","mp4tomkv","mp4tomov","mp4tompeg")
	/**
	 * videozhother, videozhothertype and videozhotherend are read at one shared index and must
	 * stay six long together; for example, row 2 gives title "AVI转FLV", type "avitoflv" and end
	 * ".avi".
	 */
	var videozhother = mutableListOf("MKV转MP4","AVI转MPG","AVI转FLV","AVI转GIF","AVI转DV","M4A转WAV")
	var videozhothertype = mutableListOf("mkvtomp4","avitompg","avitoflv","avitogif","avitodv","m4atomav")
	var videozhotherend = mutableListOf(".mkv",".avi",".avi",".avi",".avi",".m4a")
	/**
	 * Backs the one-cell grid whose click opens the same compress screen as the compress layout in
	 * onViewCreated.
	 */
	var videomanage = mutableListOf("视频压缩")
	var pdfMaJiaImage1 = mutableListOf(R.drawable.pdftoword2,R.drawable.pdftoexcel2,R.drawable.pdftoppt2,R.drawable.pdftoimage2,R.drawable.pdftotxt2,R.drawable.pdftocad2)
	var pdfMaJiaImage2 = mutableListOf(R.drawable.wordtopdf2,R.drawable.exceltopdf2,R.drawable.ppttopdf2,R.drawable.imagetopdf2,R.drawable.txttopdf2,R.drawable.cadtopdf2)
	var pdfMaJiaImage3 = mutableListOf(R.drawable.pdfsplit2,R.drawable.pdfmerge2,R.drawable.readword2,R.drawable.pdfdecode2,R.drawable.pdfgetimage2,R.drawable.pdfxuanzhuan2,R.drawable.addsign,R.drawable.delsign,R.drawable.pdfcompress2)

	/**
	 * The position is ignored, so either banner image opens OpenVipActivity.
	 */
	override fun OnBannerClick(position: Int) {
		startActivity(Intent(activity, OpenVipActivity::class.java))
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_home_page, container, false)
	}

	@SuppressLint("CheckResult")
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// The fragment must be hosted by MainActivity; under any other activity this cast throws.
		mActivity = activity as MainActivity

		// Sizes the spacer view to the status bar height so the content starts below it.
		view.findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(activity)
		view.findViewById<Banner>(R.id.fragment_home_banner).setImageLoader(GlideImageLoader())
		view.findViewById<Banner>(R.id.fragment_home_banner).setBannerStyle(1)
		view.findViewById<Banner>(R.id.fragment_home_banner).setIndicatorGravity(6)
		view.findViewById<Banner>(R.id.fragment_home_banner).isAutoPlay(true)
		view.findViewById<Banner>(R.id.fragment_home_banner).setOnBannerListener(this)

		// Outline clipping needs API 21; below that the corners come only from the
		// RoundedImageView pages that createImageView returns.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //API 5.0
			//大于5.0的时候才拥有
			// clip the banner to a rounded outline
			val provider = object : ViewOutlineProvider() {
				override fun getOutline(view: View, outline: Outline) {
					// The outline is rebuilt from the view's current size, and its 7 dp radius
					// matches the radius used for each banner image.
					outline.setRoundRect(0, 0, view.width, view.height, ConvertUtils.dp2px(7f).toFloat())
				}
			}
			view.findViewById<Banner>(R.id.fragment_home_banner).outlineProvider = provider
			view.findViewById<Banner>(R.id.fragment_home_banner).clipToOutline = true
		}

		view.findViewById<ImageView>(R.id.fragment_home_vip_banner).setOnClickListener {
			val intent = Intent(activity, OpenVipActivity::class.java)
			startActivity(intent)
		}
		view.findViewById<LinearLayout>(R.id.fragment_home_videozh_layout).setOnClickListener {
			val intent = Intent(activity, FindVideoActivity::class.java)
			intent.putExtra("type", "videoformat")
			// The generic entries pass FilesImageManager.video as "end", while single-format
			// entries below pass one extension such as ".mov".
			intent.putExtra("end", FilesImageManager.video)
			intent.putExtra("title", "视频格式转换")
			startActivity(intent)
		}
		view.findViewById<TextView>(R.id.fragment_home_movtomp4).setOnClickListener {
			val intent = Intent(activity, FindVideoActivity::class.java)
			intent.putExtra("type", "movtomp4")
			intent.putExtra("end", ".mov")
			intent.putExtra("title", "MOV转MP4")
			startActivity(intent)
		}
		view.findViewById<TextView>(R.id.fragment_home_avitomp4).setOnClickListener {
			val intent = Intent(activity, FindVideoActivity::class.java)
			intent.putExtra("type", "avitomp4")
			intent.putExtra("end", ".avi")
			intent.putExtra("title", "AVI转MP4")
			startActivity(intent)
		}
		view.findViewById<TextView>(R.id.fragment_home_wmvtomp4).setOnClickListener {
			val intent = Intent(activity, FindVideoActivity::class.java)
			intent.putExtra("type", "wmvtomp4")
			intent.putExtra("end", ".wmv")
			intent.putExtra("title", "WMV转MP4")
			startActivity(intent)
		}
		view.findViewById<TextView>(R.id.fragment_home_videotomp4).setOnClickListener {
			val intent = Intent(activity, FindVideoActivity::class.java)
			intent.putExtra("type", "videotomp4")
			intent.putExtra("end", FilesImageManager.video)
			intent.putExtra("title", "视频转MP4")
			startActivity(intent)
		}
		view.findViewById<LinearLayout>(R.id.fragment_home_audiozh_layout).setOnClickListener {
			val intent = Intent(activity, FindAudioActivity::class.java)
			intent.putExtra("type", "audiozh")
			intent.putExtra("end", FilesImageManager.andio)
			intent.putExtra("title", "音频格式转换")
			startActivity(intent)
		}
		view.findViewById<LinearLayout>(R.id.fragment_home_videocompress_layout).setOnClickListener {
			val intent = Intent(activity, FindVideoActivity::class.java)
			intent.putExtra("type", "videocompress")
			intent.putExtra("end", FilesImageManager.video)
			intent.putExtra("title", "视频压缩")
			startActivity(intent)
		}
		view.findViewById<TextView>(R.id.fragment_home_files_layout).setOnClickListener {
			val intent = Intent(activity, MyFileActivity::class.java)
			startActivity(intent)
		}
		view.findViewById<TextView>(R.id.fragment_home_bookgeshi).setOnClickListener {

		}

		// Runs after the image loader and listener are set, since update and start render pages
		// through that loader.
		getBanner()

		val titleName = getString(R.string.title_name)
		val titleNameTextView = view.findViewById<TextView>(R.id.fragment_home_name)
		titleNameTextView.text = titleName//默认内容

		// init sets the fixed grids before the request starts; showDialog opens a dialog that each
		// response path in getConfigList closes.
		init()
		showDialog()
		getConfigList()
	}

	@SuppressLint("CheckResult")
	fun init(){

		// Vertical scrolling is turned off, so each grid does not scroll on its own and its rows
		// stay inside the parent layout.
		val manager = object : GridLayoutManager(activity,3){
			override fun canScrollVertically(): Boolean {
				return false
			}
		}
		val manager2 = object : GridLayoutManager(activity,3){
			override fun canScrollVertically(): Boolean {
				return false
			}
		}
		val manager3 = object : GridLayoutManager(activity,3){
			override fun canScrollVertically(): Boolean {
				return false
			}
		}
		view!!.findViewById<RecyclerView>(R.id.fragment_home_pdfmajia_pdftoother_rv).layoutManager = manager
		view!!.findViewById<RecyclerView>(R.id.fragment_home_pdfmajia_filemanage_rv).layoutManager = manager2
		view!!.findViewById<RecyclerView>(R.id.fragment_home_pdfmajia_othertopdf_rv).layoutManager = manager3

		// Each of the three grids gets its own 5 dp divider.
		view!!.findViewById<RecyclerView>(R.id.fragment_home_pdfmajia_pdftoother_rv).addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(5f)))
		view!!.findViewById<RecyclerView>(R.id.fragment_home_pdfmajia_filemanage_rv).addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(5f)))
		view!!.findViewById<RecyclerView>(R.id.fragment_home_pdfmajia_othertopdf_rv).addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(5f)))

		view!!.findViewById<RecyclerView>(R.id.fragment_home_pdfmajia_pdftoother_rv).adapter = object : BaseQuickAdapter<String,BaseViewHolder>(R.layout.item_pdfmajia_list, videozhmp4){
			override fun convert(holder: BaseViewHolder?, item: String?) {
				// The label is read from the list by layoutPosition, not from item; the two agree
				// while the list is unchanged.
				holder?.getView<TextView>(R.id.item_pdfmajia_text)?.text = videozhmp4[holder?.layoutPosition!!]
				// layoutPosition is read when the tap happens, so a recycled holder opens the
				// entry it currently shows.
				holder?.itemView?.setOnClickListener {
					val intent = Intent(activity, FindVideoActivity::class.java)
					// For example, row 1 sends type "mp4toavi" and title "MP4转AVI", and every row
					// in this grid sends end ".mp4".
					intent.putExtra("type", videozhmp4type[holder?.layoutPosition!!])
					intent.putExtra("title", videozhmp4[holder?.layoutPosition!!])
					intent.putExtra("end", ".mp4")
					startActivity(intent)
				}
			}

		}

		view!!.findViewById<RecyclerView>(R.id.fragment_home_pdfmajia_othertopdf_rv).adapter = object : BaseQuickAdapter<String,BaseViewHolder>(R.layout.item_pdfmajia_list, videozhother){
			override fun convert(holder: BaseViewHolder?, item: String?) {
				holder?.getView<TextView>(R.id.item_pdfmajia_text)?.text = videozhother[holder?.layoutPosition!!]
				holder?.itemView?.setOnClickListener {
					val intent = Intent(activity, FindVideoActivity::class.java)
					intent.putExtra("type", videozhothertype[holder?.layoutPosition!!])
					// Unlike the MP4 grid, the end extension varies by row; for example, row 0
					// sends ".mkv" with type "mkvtomp4".
					intent.putExtra("end", videozhotherend[holder?.layoutPosition!!])
					intent.putExtra("title", videozhother[holder?.layoutPosition!!])
					startActivity(intent)
				}
			}

		}
		view!!.findViewById<RecyclerView>(R.id.fragment_home_pdfmajia_filemanage_rv).adapter = object : BaseQuickAdapter<String,BaseViewHolder>(R.layout.item_pdfmajia_list, videomanage){
			override fun convert(holder: BaseViewHolder?, item: String?) {
				holder?.getView<TextView>(R.id.item_pdfmajia_text)?.text = videomanage[holder?.layoutPosition!!]
				holder?.itemView?.setOnClickListener {
					val intent = Intent(activity, FindVideoActivity::class.java)
					intent.putExtra("type", "videocompress")
					intent.putExtra("end", FilesImageManager.video)
					intent.putExtra("title", videomanage[holder?.layoutPosition!!])
					startActivity(intent)
				}
			}

		}


	}

	fun getBanner(){
		// Loads the drawable ids and starts auto-play, then makes the banner visible.
		view!!.findViewById<Banner>(R.id.fragment_home_banner).update(images)
		view!!.findViewById<Banner>(R.id.fragment_home_banner).start()
		view!!.findViewById<Banner>(R.id.fragment_home_banner).visibility = View.VISIBLE
	}

	@SuppressLint("CheckResult")
	fun getConfigList(){
		configDisposable = ApiManage.getApi().getOpenList("","","","")
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.onErrorReturn(Function<Throwable, IconListBean?> { null }) //捕获异常
				.doOnNext(Consumer<IconListBean> { bean ->
					dismissDialog()
					// Code 1 means success. Non-empty data is passed to initList, empty data shows
					// a toast, and any other code shows the server's msg.
					if (bean != null) {
						if (bean.code == 1) {
							if (bean.data != null && bean.data.size > 0) {
								initList(bean.data)
							}else {
								//没有配置数据
								MyToastUtils.showToast("没有配置数据!")
							}

						} else {
							MyToastUtils.showToast(bean.msg)
						}
					} else {
						MyToastUtils.showToast("服务异常!")
					}
				}).doOnError(Consumer<Throwable> { e ->
					dismissDialog()
					MyToastUtils.showToast("服务异常!")
				}).subscribe({}, {})
	}

	@SuppressLint("InflateParams")
	fun initList(mlist: List<IconListBean.Data>) {
		val recomList = mutableListOf<IconListBean.Data>()
		val pdfToOtherList = mutableListOf<IconListBean.Data>()
		val otherToPdfList = mutableListOf<IconListBean.Data>()
		val fileManageList = mutableListOf<IconListBean.Data>()

		// Checks run in order and each item lands in at most one list. The "recommend" flag beats
		// "file", which beats the group. For example, app_flag "recommend,file" with group "pdf1"
		// goes only to recomList. contains matches substrings, and items matching nothing are
		// dropped.
		mlist.forEach {
			if(it.app_flag.contains("recommend")){
				recomList.add(it)
			}else if (it.app_flag.contains("file")){
				fileManageList.add(it)
			}else if(it.group == "pdf1"){
				pdfToOtherList.add(it)
			}else if(it.group == "topdf"){
				otherToPdfList.add(it)
			}
		}

		// Each call replaces all four adapters, so a repeated config answer rebuilds the grids
		// rather than appending to them.
		view!!.findViewById<RecyclerView>(R.id.fragment_home_tuijian_rv).adapter = RecommendIconAdapter(this,recomList,R.layout.item_icon_list,recomList)
		view!!.findViewById<RecyclerView>(R.id.fragment_home_pdftoother_rv).adapter = PdfToOtherIconAdapter(this,pdfToOtherList,R.layout.item_icon_list,pdfToOtherList)
		view!!.findViewById<RecyclerView>(R.id.fragment_home_othertopdf_rv).adapter = OtherToPdfIconAdapter(this,otherToPdfList,R.layout.item_icon_list,otherToPdfList)
		view!!.findViewById<RecyclerView>(R.id.fragment_home_filemanage_rv).adapter = FileManageIconAdapter(this,fileManageList,R.layout.item_icon_list,fileManageList)
	}

	override fun onHiddenChanged(hidden: Boolean) {
		super.onHiddenChanged(hidden)
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// Disposing stops a pending config answer from reaching initList, whose view!! would throw
		// after the view is destroyed.
		configDisposable?.dispose()
	}

	//Glide加载图片
	private inner class GlideImageLoader : ImageLoader() {
		override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
			// path is one of the drawable ids in images; banner_default is the placeholder, with a
			// corner value of 7 to match the page view.
			ImageLoadUtils.loadRoundedCornersImage(path,imageView!!,R.drawable.banner_default, 7)
		}

		/**
		 * FIT_XY stretches each image to fill the page, and the 7 dp corner radius matches the
		 * banner outline.
		 */
		override fun createImageView(context: Context?): ImageView {
			val imageView = RoundedImageView(context, null)
			imageView.scaleType = ImageView.ScaleType.FIT_XY
			imageView.cornerRadius = ConvertUtils.dp2px(7f).toFloat()
			return imageView
		}
	}

	/**
	 * Width and height are fixed at 360 dp and 144 dp converted to pixels, so the display size
	 * read into screenSize does not change the result.
	 */
	private fun getUnifiedBannerLayoutParams(): LinearLayout.LayoutParams {
		val screenSize = Point()
		activity!!.windowManager.defaultDisplay.getSize(screenSize)
		val width = ConvertUtils.dp2px(360f)
		val height = ConvertUtils.dp2px(144f)
		return LinearLayout.LayoutParams(width, height)
	}
}
