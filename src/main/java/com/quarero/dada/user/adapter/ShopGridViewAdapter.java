/*
 * Fills a grid with shop pictures: each cell is one ImageView whose picture is loaded from the
 * server image base followed by the path string at that position. Cells are reused when one is
 * given, but the ImageView is looked up again on every bind because no holder is kept.
 */
package com.quarero.dada.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quarero.dada.user.R;
import com.quarero.dada.user.utils.GuewerHttpUtil;
import com.quarero.dada.user.utils.PicassoUtil;

import java.util.List;

/**
 * 商家图片网格: 每格一张图片, 地址是HTTP_IMAGE_URL加图片路径.
 */
public class ShopGridViewAdapter extends BaseAdapter {

    private Context context;
    private List<String> imageList;

    public ShopGridViewAdapter(Context context, List<String> imageList) {
        super();
        this.context = context;
        this.imageList = imageList;
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public Object getItem(int position) {
        return imageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_grid, null);
        }
        ImageView mIvImage = (ImageView) convertView.findViewById(R.id.iv_shop_image);
        // The placeholder comes first, so a reused cell does not show the previous picture until
        // the new one arrives.
        mIvImage.setImageResource(R.mipmap.normal_img0);
        // For a path "a.jpg", the request goes to HTTP_IMAGE_URL followed directly by "a.jpg"; no
        // separator is added here.
        PicassoUtil.loadImage(context, mIvImage, GuewerHttpUtil.HTTP_IMAGE_URL + imageList.get(position));
        return convertView;
    }
}
