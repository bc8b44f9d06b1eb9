/*
 * Shows each VehiclesListVO as a row from bikes_list_item, and reuses rows through a Holder stored
 * in the row's tag. A bind sets a placeholder picture and loads the vehicle image asynchronously
 * with the shared ImageLoader, guarded by the URL held in the image view's tag. It then fills the
 * name and device number and rebuilds the row's tag chips from the battery, front fork and max
 * speed values. Tapping the row opens OrderAcknowledgementActivity with the vehicle's id.
 */
package com.quarero.dada.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarero.dada.user.Activity.OrderAcknowledgementActivity;
import com.quarero.dada.user.R;
import com.quarero.dada.user.bean.VehiclesListVO;
import com.quarero.dada.user.utils.GuewerHttpUtil;
import com.quarero.dada.user.utils.SetImageBitmap;
import com.quarero.dada.user.view.RoundImageView5;
import com.quarero.dada.user.view.tag.TagContainerLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class BikesListAdapter extends BaseAdapter {

    private Context context;
    private List<VehiclesListVO> vehiclesList;

    public BikesListAdapter(Context context, List<VehiclesListVO> vehiclesList) {
        this.context = context;
        this.vehiclesList = vehiclesList;
    }

    @Override
    public int getCount() {
        return vehiclesList.size();
    }

    @Override
    public Object getItem(int position) {
        return vehiclesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position is used as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder mHolder;
        if (convertView == null) {
            mHolder = new Holder();
            // The inflater comes from the parent's context. The stored context is still used for
            // the image helper and for starting the next screen.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bikes_list_item, null);
            mHolder.mRlVehicles = (RelativeLayout) convertView.findViewById(R.id.rl_vehicles);
            mHolder.mImageHead = (RoundImageView5) convertView.findViewById(R.id.image_head);
            mHolder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            mHolder.tv_devicenum= (TextView) convertView.findViewById(R.id.tv_devicenum);
            mHolder.tv_bespoke = (TextView) convertView.findViewById(R.id.tv_bespoke);
            mHolder.tagContainerLayout = (TagContainerLayout) convertView.findViewById(R.id.tagcontainerLayout1);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }
        final VehiclesListVO vehiclesListVO = vehiclesList.get(position);
        // The tag records which image URL this row is bound to, and a finished load sets its picture
        // only while the tag still holds its URL. The placeholder is shown first so a recycled row
        // does not display another vehicle's picture while loading.
        mHolder.mImageHead.setTag(vehiclesListVO.getImageUrl());
        mHolder.mImageHead.setImageResource(R.mipmap.normal_img0);
        // A null image URL skips the load and leaves the placeholder showing.
        if (mHolder.mImageHead.getTag() != null && mHolder.mImageHead.getTag().equals(vehiclesListVO.getImageUrl())) {
            // Memory and disk caching avoid refetching while scrolling, and RGB_565 halves bitmap
            // memory by dropping alpha.
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            // Captured as final so the load listener can reach this row's views after getView
            // returns.
            final Holder holder = mHolder;
            ImageLoader.getInstance().loadImage(GuewerHttpUtil.HTTP_IMAGE_URL + vehiclesListVO.getImageUrl(), options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // The URL is read again from the same item when the load completes. If the row
                    // now shows another vehicle, its tag differs and the bitmap is discarded.
                    if (vehiclesListVO.getImageUrl().equals(holder.mImageHead.getTag())) {
                        SetImageBitmap.setImageBitmap(context, holder.mImageHead, loadedImage);
                    }
                }
            });
        }
        mHolder.mTvTitle.setText(vehiclesListVO.getName());
        mHolder.tv_devicenum.setText(vehiclesListVO.getDeviceNo());
        // Chips from the previous vehicle are cleared first, because a recycled row still holds
        // them.
        mHolder.tagContainerLayout.removeAllTags();
        // Only non-null, non-empty values become chips, in the order battery, front fork, max
        // speed. For example, battery "A", front fork "" and max speed "C" give the two chips "A"
        // and "C", and three empty values give an empty list.
        List<String> nameList = new ArrayList<String>();
        if (vehiclesListVO.getBattery() != null && !vehiclesListVO.getBattery().equals("")) {
            nameList.add(vehiclesListVO.getBattery());
        }
        if (vehiclesListVO.getFrontfork() != null && !vehiclesListVO.getFrontfork().equals("")) {
            nameList.add(vehiclesListVO.getFrontfork());
        }
        if (vehiclesListVO.getMaxSpeed() != null && !vehiclesListVO.getMaxSpeed().equals("")) {
            nameList.add(vehiclesListVO.getMaxSpeed());
        }
        mHolder.tagContainerLayout.setTags(nameList);
        // Reset on each bind so the tap opens the vehicle this row shows now.
        mHolder.mRlVehicles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OrderAcknowledgementActivity.class);
                intent.putExtra("id", vehiclesListVO.getId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter. Its fields are filled once per
     * inflated row.
     */
    private static class Holder {
        RelativeLayout mRlVehicles;
        RoundImageView5 mImageHead;
        TextView mTvTitle;
        TextView tv_devicenum;
        TextView tv_bespoke;
        TagContainerLayout tagContainerLayout;
    }

}
