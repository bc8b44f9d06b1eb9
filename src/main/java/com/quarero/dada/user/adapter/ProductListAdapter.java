/*
 * Binds a list of products to grid cells. Each cell shows the product picture, loaded from the
 * server image base followed by the product's image path, plus its name and a price with a yuan
 * sign; tapping a cell opens WebActivity on the product's url. Child views are cached in a
 * ViewHolder stored as the cell's tag, so findViewById runs only when a cell is first inflated.
 */
package com.quarero.dada.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.dada.user.Activity.WebActivity;
import com.quarero.dada.user.R;
import com.quarero.dada.user.bean.ProductVO;
import com.quarero.dada.user.utils.GuewerHttpUtil;
import com.quarero.dada.user.utils.PicassoUtil;

import java.util.List;

/**
 * 商品网格: 图片, 名称和价格; 点击商品打开它的网页.
 */
public class ProductListAdapter extends BaseAdapter {

    private Context context;
    private List<ProductVO> productList;

    public ProductListAdapter(Context context, List<ProductVO> productList) {
        super();
        this.context = context;
        this.productList = productList;
    }

    @Override
    public int getCount() {
        return productList.size();
    }

    @Override
    public Object getItem(int position) {
        return productList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // A null convertView means there is no recycled cell, so one is inflated and its three
        // child views are stored in a holder kept in the tag.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_product, null);
            mHolder.mIvImage = (ImageView) convertView.findViewById(R.id.iv_product_image);
            mHolder.mTvName = (TextView) convertView.findViewById(R.id.tv_product_name);
            mHolder.mTvPrice = (TextView) convertView.findViewById(R.id.tv_product_price);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        final ProductVO item = productList.get(position);
        // The placeholder is set first so that a recycled cell does not keep showing the previous
        // product's picture while the new one loads.
        mHolder.mIvImage.setImageResource(R.mipmap.normal_img0);
        PicassoUtil.loadImage(context, mHolder.mIvImage, GuewerHttpUtil.HTTP_IMAGE_URL + item.getImageUrl());
        mHolder.mTvName.setText(item.getName());
        // A price of "12.5" is shown as "￥12.5"; the text is only prefixed, never parsed.
        mHolder.mTvPrice.setText("￥" + item.getPrice());
        // The listener is set again on every bind, so it captures this position's final item
        // rather than the item the cell showed before it was recycled.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, WebActivity.class).putExtra("url", item.getUrl()));
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private ImageView mIvImage;
        private TextView mTvName;
        private TextView mTvPrice;
    }
}
