/*
 * Renders vehicle entries as list rows with a picture and text fields: name, size, colour, type
 * name, and battery, top speed, motor, front fork and range each behind a fixed Chinese label.
 * getView reuses rows through a Holder stored in the view tag. It shows a placeholder, then loads
 * the picture through Universal Image Loader and sets it only if the row still holds the same URL.
 * No click handling is set here.
 */
package com.quarero.dada.user.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarero.dada.user.R;
import com.quarero.dada.user.bean.VehiclesListVO;
import com.quarero.dada.user.utils.GuewerHttpUtil;
import com.quarero.dada.user.utils.SetImageBitmap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class VehiclesListAdapter extends BaseAdapter {

	private Context context;
	private List<VehiclesListVO> vehiclesList;

	public VehiclesListAdapter(Context context,
			List<VehiclesListVO> vehiclesList) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder;
		if (convertView == null) {
			mHolder = new Holder();
			// Inflated with a null root, so the layout_ attributes on the item's root view are
			// dropped, unlike the parent-and-false inflate in RetailSalesAdapter.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.vehicles_list_item, null);
			mHolder.mRlVehicles = (RelativeLayout) convertView
					.findViewById(R.id.rl_vehicles);
			mHolder.mImageHead = (ImageView) convertView
					.findViewById(R.id.image_head);
			mHolder.mTvTitle = (TextView) convertView
					.findViewById(R.id.tv_title);
			mHolder.mTvSize = (TextView) convertView
					.findViewById(R.id.tv_size);
			mHolder.mTvColor = (TextView) convertView
					.findViewById(R.id.tv_color);
			mHolder.mTvTypeName = (TextView) convertView
					.findViewById(R.id.tv_type_name);
			mHolder.mTvBattery = (TextView) convertView
					.findViewById(R.id.tv_battery);
			mHolder.mTvMaxSpeed = (TextView) convertView
					.findViewById(R.id.tv_max_speed);
			mHolder.mTvMotor = (TextView) convertView
					.findViewById(R.id.tv_motor);
			mHolder.mTvFrontFork = (TextView) convertView
					.findViewById(R.id.tv_frontfork);
			mHolder.mTvMileage = (TextView) convertView
					.findViewById(R.id.tv_mileage);
			convertView.setTag(mHolder);
		} else {
			// A reused row gets its cached views back from the tag instead of searching again.
			mHolder = (Holder) convertView.getTag();
		}
		final VehiclesListVO vehiclesListVO = vehiclesList.get(position);
		
		// The tag is set and checked right away, so any non-null URL starts a load. A null URL
		// keeps the placeholder. A finished load sets its picture only while the tag still holds its
		// URL.
		mHolder.mImageHead.setTag(vehiclesListVO.getImageUrl());
		// The placeholder is shown first so a recycled row does not keep the previous vehicle's
		// picture during the load.
		mHolder.mImageHead.setImageResource(R.mipmap.normal_img0);
		
		if (mHolder.mImageHead.getTag() != null
				&& mHolder.mImageHead.getTag().equals(
						vehiclesListVO.getImageUrl())) {
			// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			final Holder holder = mHolder;
			// The listener, not the loader, puts the bitmap in the view; the URL is HTTP_IMAGE_URL
			// plus the vehicle's relative path.
			ImageLoader.getInstance().loadImage(
					GuewerHttpUtil.HTTP_IMAGE_URL+vehiclesListVO.getImageUrl(), options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (vehiclesListVO.getImageUrl().equals(holder.mImageHead.getTag())) {
								SetImageBitmap.setImageBitmap(context, holder.mImageHead, loadedImage);
							}
						}
					});
		}
		
		mHolder.mTvTitle.setText(vehiclesListVO.getName());
		mHolder.mTvSize.setText(vehiclesListVO.getSize());
		mHolder.mTvColor.setText(vehiclesListVO.getColor());
		mHolder.mTvTypeName.setText(vehiclesListVO.getTypeName());
		// Each spec is joined to its label by string concatenation, so a null value shows as the
		// text "null", as in "电池:null".
		mHolder.mTvBattery.setText("电池:" + vehiclesListVO.getBattery());
		mHolder.mTvMaxSpeed.setText("最高时速:" + vehiclesListVO.getMaxSpeed());
		mHolder.mTvMotor.setText("电机:" + vehiclesListVO.getMotor());
		mHolder.mTvFrontFork.setText("前叉:" + vehiclesListVO.getFrontfork());
		mHolder.mTvMileage.setText("续航里程:" + vehiclesListVO.getMileage());
		return convertView;
	}

	/**
	 * Child views of one row, found once when it is inflated.
	 */
	private static class Holder {
		RelativeLayout mRlVehicles;
		ImageView mImageHead;
		TextView mTvTitle;
		TextView mTvSize;
		TextView mTvColor;
		TextView mTvTypeName;
		TextView mTvBattery;
		TextView mTvMaxSpeed;
		TextView mTvMotor;
		TextView mTvFrontFork;
		TextView mTvMileage;
	}

}
