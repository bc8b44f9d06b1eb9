package com.quarero.dada.user.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片加载完成后设置到 ImageView 上。
 */
public class SetImageBitmap {

    public static void setImageBitmap(Context context, ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }
}
