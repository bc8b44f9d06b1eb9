/*
 * Binds each ShakyVO in the given list to a row inflated from activity_list_item, and reuses rows
 * through a ViewHolder kept in the row's tag. Each bind first resets the picture to a placeholder.
 * It then starts an asynchronous load through the shared ImageLoader that fills the row only if
 * the row still shows the same URL, sets the title and introduction, and makes a tap open
 * ActivityDetailsActivity with the item's id. The adapter keeps the caller's list reference, so
 * its count and rows follow that list.
 */
package com.quarero.dada.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.dada.user.Activity.ActivityDetailsActivity;
import com.quarero.dada.user.R;
import com.quarero.dada.user.bean.ShakyVO;
import com.quarero.dada.user.utils.GuewerHttpUtil;
import com.quarero.dada.user.utils.SetImageBitmap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class ActivityListAdapter extends BaseAdapter {

    private Context context;
    private List<ShakyVO> activityList;

    public ActivityListAdapter(Context context, List<ShakyVO> activityList) {
        super();
        this.context = context;
        this.activityList = activityList;
    }

    @Override
    public int getCount() {
        return activityList.size();
    }

    @Override
    public Object getItem(int position) {
        return activityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed ahead of
        // a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            // Inflating with a null root leaves the layout root's own layout_* attributes
            // unresolved, so the list applies its default layout params.
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_list_item, null);
            mHolder.mFoundItem = (LinearLayout) convertView.findViewById(R.id.found_item);
            mHolder.mFoundImage = (ImageView) convertView.findViewById(R.id.found_image);
            mHolder.mFoundTitle = (TextView) convertView.findViewById(R.id.found_title);
            mHolder.mFoundContent = (TextView) convertView.findViewById(R.id.found_content);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        final ShakyVO item = activityList.get(position);
        // 图片
        String imageUrl = item.getImageUrl();
        // The image view's tag holds the URL of the item it is bound to, and a finished load sets its
        // picture only while the tag still holds its URL. The placeholder is set before loading so a
        // recycled row does not keep the previous item's picture while the new one loads.
        mHolder.mFoundImage.setTag(imageUrl);
        mHolder.mFoundImage.setImageResource(R.mipmap.normal_img0);
        // An empty URL skips the network load and leaves the placeholder in place.
        if (!"".equals(mHolder.mFoundImage.getTag())) {
            if (mHolder.mFoundImage.getTag().equals(imageUrl)) {
                // Bitmaps are cached in memory and on disk, and RGB_565 stores two bytes per pixel
                // instead of four, with no alpha channel.
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                // A final copy of the holder lets the listener reach this row's image view after
                // getView has returned.
                final ViewHolder holder = mHolder;
                ImageLoader.getInstance().loadImage(GuewerHttpUtil.HTTP_IMAGE_URL + imageUrl, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // For example, a row bound to "a.jpg" and rebound to "b.jpg" before the
                        // first load ends has tag "b.jpg", so the "a.jpg" bitmap is dropped and
                        // only the later load fills the row.
                        if (imageUrl.equals(holder.mFoundImage.getTag())) {
                            SetImageBitmap.setImageBitmap(context, holder.mFoundImage, loadedImage);
                        }
                    }
                });
            }
        }
        // 标题
        mHolder.mFoundTitle.setText(item.getTitle());
        // 内容
        mHolder.mFoundContent.setText(item.getIntroduction());
        // The listener is replaced on every bind, so a recycled row opens the item it currently
        // shows, captured as the final local item.
        mHolder.mFoundItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ActivityDetailsActivity.class);
                intent.putExtra("id", item.getId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches the four views found once per inflated row, so rebinding skips findViewById.
     */
    private class ViewHolder {
        private LinearLayout mFoundItem;
        private ImageView mFoundImage;
        private TextView mFoundTitle;
        private TextView mFoundContent;
    }

}
