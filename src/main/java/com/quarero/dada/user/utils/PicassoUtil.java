package com.quarero.dada.user.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.quarero.dada.user.R;
import com.squareup.picasso.Picasso;

/**
 * 用 Picasso 加载网络图片，地址为空或加载失败时显示默认图。
 */
public class PicassoUtil {

    public static void loadImage(Context context, ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.mipmap.normal_img0);
            return;
        }
        Picasso.with(context)
                .load(url)
                .placeholder(R.mipmap.normal_img0)
                .error(R.mipmap.normal_img0)
                .into(imageView);
    }
}
