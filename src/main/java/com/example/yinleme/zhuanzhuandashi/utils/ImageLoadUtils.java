/*
 * Wraps Glide to load any source Glide accepts into an ImageView, cut to rounded corners or to a
 * circle. One drawable is shown both while loading and when loading fails.
 */
package com.example.yinleme.zhuanzhuandashi.utils;

import android.widget.ImageView;

import com.blankj.utilcode.util.ConvertUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoadUtils {
    /** Loads a URL, file or resource id with corners rounded by radiusDp. */
    public static void loadRoundedCornersImage(Object path, ImageView imageView, int placeholder, int radiusDp) {
        // Glide.with(imageView) ties the request to the view's lifecycle. radiusDp is turned into
        // pixels so that the corners look the same at any screen density.
        Glide.with(imageView).load(path)
                .apply(new RequestOptions().transform(new RoundedCorners(ConvertUtils.dp2px(radiusDp)))
                        .placeholder(placeholder).error(placeholder))
                .into(imageView);
    }

    public static void loadCircleCropImage(Object path, ImageView imageView, int placeholder) {
        Glide.with(imageView).load(path)
                .apply(RequestOptions.circleCropTransform().placeholder(placeholder).error(placeholder))
                .into(imageView);
    }
}
