/*
 * Binds the home page's tool lists: IconListAdapter puts each item's name and icon into its row,
 * and the four subclasses reuse that binding unchanged. Each list therefore has its own adapter
 * type, while the caller chooses the row layout through layoutResId.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.IconListBean

/** The home page's lists of the server's tools: each item's icon and name. */
open class IconListAdapter(val fragment: HomePageFragment, list: MutableList<IconListBean.Data>, layoutResId: Int,
                           data: MutableList<IconListBean.Data>) :
    BaseQuickAdapter<IconListBean.Data, BaseViewHolder>(layoutResId, data) {
    /**
     * Every row layout passed in must contain item_icon_list_name and item_icon_list_image,
     * because convert looks both up by id.
     */
    override fun convert(helper: BaseViewHolder?, item: IconListBean.Data?) {
        helper!!.setText(R.id.item_icon_list_name, item!!.name)
        // Glide.with(fragment) ties the load to the fragment's lifecycle, so pending icon loads
        // stop once the fragment is destroyed.
        Glide.with(fragment).load(item.icon).into(helper.getView<ImageView>(R.id.item_icon_list_image))
    }
}

class RecommendIconAdapter(fragment: HomePageFragment, list: MutableList<IconListBean.Data>, layoutResId: Int,
                           data: MutableList<IconListBean.Data>) : IconListAdapter(fragment, list, layoutResId, data)

class PdfToOtherIconAdapter(fragment: HomePageFragment, list: MutableList<IconListBean.Data>, layoutResId: Int,
                            data: MutableList<IconListBean.Data>) : IconListAdapter(fragment, list, layoutResId, data)

class OtherToPdfIconAdapter(fragment: HomePageFragment, list: MutableList<IconListBean.Data>, layoutResId: Int,
                            data: MutableList<IconListBean.Data>) : IconListAdapter(fragment, list, layoutResId, data)

class FileManageIconAdapter(fragment: HomePageFragment, list: MutableList<IconListBean.Data>, layoutResId: Int,
                            data: MutableList<IconListBean.Data>) : IconListAdapter(fragment, list, layoutResId, data)
