/*
 * Binds retail shops into list rows with a picture, name, address, distance from the user's stored
 * position, count of rentable vehicles and four actions. getView reuses rows through a Holder kept
 * in the view tag and loads the shop picture asynchronously with Universal Image Loader. Distance
 * comes from DistanceUtil, fed the shop's coordinates and the LONGITUDE and LATITUDE strings in
 * shared preferences. Tapping the row opens the shop detail and the bespoke button opens the
 * vehicles list, both with the shop id as the "id" extra. The navigation button hands the route to
 * an installed map app, and the phone icon starts a call.
 */
package com.quarero.dada.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.dada.user.Activity.ShopDetailNewActivity;
import com.quarero.dada.user.Activity.VehiclesListActivity;
import com.quarero.dada.user.R;
import com.quarero.dada.user.bean.RetailSalesVO;
import com.quarero.dada.user.utils.AppContext;
import com.quarero.dada.user.utils.DistanceUtil;
import com.quarero.dada.user.utils.GuewerHttpUtil;
import com.quarero.dada.user.utils.JudgeThreeUtil;
import com.quarero.dada.user.utils.SetImageBitmap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.net.URISyntaxException;
import java.util.List;

public class RetailSalesAdapter extends BaseAdapter {

	private Context context;
	private List<RetailSalesVO> shopList;

	public RetailSalesAdapter(Context context,
			List<RetailSalesVO> shopList) {
		this.context = context;
		this.shopList = shopList;
	}

	@Override
	public int getCount() {
		return shopList.size();
	}

	@Override
	public Object getItem(int position) {
		return shopList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder;
		// A new row gets its child views looked up once and stored in a Holder in its tag; a
		// reused row takes them back from the tag.
		if (convertView == null) {
			mHolder = new Holder();
			// Inflating with the parent and false keeps the layout_ attributes of the item's root
			// without adding it to the parent.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.retail_sales_item, parent, false);
			mHolder.mListItem = (LinearLayout) convertView
					.findViewById(R.id.list_item);
			mHolder.mImageHead = (ImageView) convertView
					.findViewById(R.id.image_head);
			mHolder.mTvTitle = (TextView) convertView
					.findViewById(R.id.tv_title);
			mHolder.mTvAddress = (TextView) convertView
					.findViewById(R.id.tv_address);
			mHolder.mTvDistance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			mHolder.mTvNumber = (TextView) convertView
					.findViewById(R.id.tv_number);
			mHolder.mBtnNavigation = (Button) convertView
					.findViewById(R.id.navigation);
			mHolder.mBtnBespoke = (Button) convertView
					.findViewById(R.id.bespoke);
			mHolder.mIvPhone = (ImageView) convertView
					.findViewById(R.id.images);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		final RetailSalesVO shop = shopList
				.get(position);

		// The tag is set to the URL and checked right away, so the load runs whenever the URL is
		// non-null. A null URL keeps the placeholder. A finished load sets its picture only while the
		// tag still holds its URL.
		mHolder.mImageHead.setTag(shop.getImageUrl());
		// The placeholder goes in first so a reused row does not keep the earlier shop's picture
		// while this one loads.
		mHolder.mImageHead.setImageResource(R.mipmap.normal_img0);

		if (mHolder.mImageHead.getTag() != null
				&& mHolder.mImageHead.getTag().equals(
						shop.getImageUrl())) {
			// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			final Holder holder = mHolder;
			// loadImage is not bound to a view, so the listener sets the bitmap itself; the full
			// address is HTTP_IMAGE_URL followed by the shop's relative path.
			ImageLoader.getInstance().loadImage(
					GuewerHttpUtil.HTTP_IMAGE_URL
							+ shop.getImageUrl(), options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (shop.getImageUrl().equals(holder.mImageHead.getTag())) {
								SetImageBitmap.setImageBitmap(context,
										holder.mImageHead, loadedImage);
							}
						}
					});
		}

		mHolder.mTvTitle.setText(shop.getName());
		mHolder.mTvAddress.setText(shop.getAddress().toString());
		// The user's position comes from shared preferences as strings, empty when never stored,
		// and is passed to DistanceUtil as it is.
		String lon =AppContext.getInstance().getSharedPreferences()
				.getString("LONGITUDE", "");
		String lat = AppContext.getInstance().getSharedPreferences()
				.getString("LATITUDE", "");

		if (TextUtils.isEmpty(shop.getLongitude()) || TextUtils.isEmpty(shop.getLatitude())) {
			mHolder.mTvDistance.setText("0公里");
		} else {
			Double distance = DistanceUtil.getDistance(
					shop.getLongitude(),
					shop.getLatitude(), lon, lat);
			// The distance is taken as metres and printed unrounded: 2500.0 gives "2.5公里", 800.0
			// gives "800.0米", and exactly 1000.0 stays "1000.0米".
			if (distance > 1000) {
				mHolder.mTvDistance.setText(distance / 1000 + "公里");
			} else {
				mHolder.mTvDistance.setText(distance + "米");
			}
		}
		mHolder.mTvNumber
				.setText("可租车辆:" + shop.getNumber().toString());

		// Listeners are set again on every bind, so each click acts on the shop now shown in the
		// row.
		mHolder.mListItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShopDetailNewActivity.class);
				intent.putExtra("id", shop.getId().toString());
				context.startActivity(intent);
			}
		});

		mHolder.mBtnBespoke.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						VehiclesListActivity.class);
				intent.putExtra("id", shop.getId().toString());
				context.startActivity(intent);
			}
		});

		mHolder.mBtnNavigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Baidu Map is tried first, then com.autonavi.minimap, and if JudgeThreeUtil
				// reports neither, the store page for Baidu Map is opened.
				if (JudgeThreeUtil.isAvilible(context, "com.baidu.BaiduMap")) {
					try {
						// The latlng pair puts latitude before longitude. The address text is
						// URL-encoded, so a "#" or "&" in it stays part of the destination.
						Intent mapIntent = Intent
								.getIntent("intent://map/direction?"
										+ "origin=latlng:"
										+ shop.getLatitude()
												.toString()
										+ ","
										+ shop.getLongitude()
												.toString()
										+ "|name:我的位置&" // 起点
										+ "destination="
										+ Uri.encode(shop.getAddress()
												.toString()) + "&mode=walking"
										+ "&region=" + "&src=yourCompanyName"
										+ "|yourAppName"
										+ "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
						context.startActivity(mapIntent);

					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				} else if (JudgeThreeUtil.isAvilible(context,
						"com.autonavi.minimap")) {
					// A shop without coordinates, which the list shows as "0公里", is routed to by
					// its address alone: dlat and dlon are left empty.
					boolean located = !TextUtils.isEmpty(shop.getLongitude())
							&& !TextUtils.isEmpty(shop.getLatitude());
					// The zeros only fill the variables; when located is false the transformed
					// values are not put in the URI.
					double lond = located ? Double.parseDouble(shop
							.getLongitude().toString()) : 0;
					double latd = located ? Double.parseDouble(shop
							.getLatitude().toString()) : 0;
					// The shop's coordinates go through this fixed transform before becoming dlat
					// and dlon. The start fields are left empty, and the address is URL-encoded.
					double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
					// Worked case: a shop at longitude 0.0065, latitude 0.006 gives x and y of 0,
					// so z is 0 and both outputs are 0.
					double x = lond - 0.0065;
					double y = latd - 0.006;
					double z = Math.sqrt(x * x + y * y) - 0.00002
							* Math.sin(y * x_pi);
					double theta = Math.atan2(y, x) - 0.000003
							* Math.cos(x * x_pi);
					// z and theta are a radius and an angle, turned back here into a longitude and
					// latitude pair.
					double gg_lon = z * Math.cos(theta);
					double gg_lat = z * Math.sin(theta);
					Intent intent = null;
					try {
						intent = Intent
								.getIntent("androidamap://route?"
										+ "sourceApplication=softname&slat="
										+ "&slon=&"
										+ "sname="
										+ Uri.encode(shop.getAddress()
												.toString())
										+ "&dlat="
										+ (located ? gg_lat : "")
										+ "&dlon="
										+ (located ? gg_lon : "")
										+ "&dname="
										+ Uri.encode(shop.getAddress()
												.toString())
										+ "&dev=0&m=0&t=1");
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					context.startActivity(intent);
				} else {
					// With neither map app found, the market link to Baidu Map's store page is
					// opened.
					Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				}
			}
		});
		
		mHolder.mIvPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // ACTION_CALL places the call directly rather than opening the dialer, which needs
                // the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + shop.getContactPhone().toString());
                intent.setData(data);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    // A missing permission or no activity for the call ends here, printed and
                    // otherwise ignored.
                    e.printStackTrace();
                }
			}
		});

		return convertView;
	}

	/**
	 * Holds one row's child views so findViewById runs only when a row is first inflated.
	 */
	private static class Holder {
		LinearLayout mListItem;
		ImageView mImageHead;
		TextView mTvTitle;
		TextView mTvAddress;
		TextView mTvDistance;
		TextView mTvNumber;
		Button mBtnNavigation;
		Button mBtnBespoke;
		ImageView mIvPhone;
	}

}
