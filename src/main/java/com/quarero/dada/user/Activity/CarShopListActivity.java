/*
 * Shows a paged, pull-to-refresh list of stores for either a city or a scenic area, chosen by a
 * flag and id read from shared preferences. implementList binds the adapter to the shared list and
 * starts a refresh. The refresh listener sets or advances page and calls initData, which sends a
 * GET for that page through VollyUtilNormal with what code 0 for city or 1 for scenic. mHandler
 * parses the reply on the main thread: it clears the list on page 1, appends rows otherwise,
 * toggles the empty image and ends the refresh. No network, a false success flag or a parse error
 * steps page back so the next pull-up asks for the same page again.
 */
package com.quarero.dada.user.Activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quarero.dada.user.R;
import com.quarero.dada.user.adapter.RetailSalesAdapter;
import com.quarero.dada.user.bean.RetailSalesVO;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.ActivityUtil;
import com.quarero.dada.user.utils.AppContext;
import com.quarero.dada.user.utils.Tools;
import com.quarero.dada.user.utils.VollyUtilNormal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarShopListActivity extends BaseActivity {

	private PullToRefreshListView mCarShopList;// 定义车店列表
	private VollyUtilNormal vollyUtilNormal;
	private ImageView image;
	/**
	 * Relative endpoint paths; initData appends the id, page index and a fixed page size of 20 as
	 * the query.
	 */
	private String cityUrl = "/api/Store/GetStoreByCityId";
	private String scenicUrl = "/api/Store/GetStoreByScenicId";
	private String id;
	/**
	 * This list is the same one the adapter holds, so the handler changes it in place and then
	 * calls notifyDataSetChanged.
	 */
	private List<RetailSalesVO> list = new ArrayList<RetailSalesVO>();
	private RetailSalesAdapter adapter;
	/**
	 * One-based page index sent as pageindex: pull-down resets it to 1, and pull-up increments it
	 * before the request is made.
	 */
	private int page = 1;
	/**
	 * Defaults to true when the key is missing, so the city endpoint is used unless a false value
	 * was stored.
	 */
	private Boolean isCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_shop_list);
		btnBack(R.id.ll_top_left);
		topTitle(R.id.tv_top_title, R.string.car_shop_list);

		isCity = AppContext.getInstance().getSharedPreferences().getBoolean("IDENTIFICATION", true);
		id = AppContext.getInstance().getSharedPreferences().getString("IDENTIFICATIONID", "");

		// initView has to run first, since implementList uses mCarShopList.
		initView();
		implementList();

	}

	private void initView() {
		mCarShopList = (PullToRefreshListView) findViewById(R.id.car_Shop_list);
		image = (ImageView) findViewById(R.id.image);
	}

	/**
	 * 获取商家数据
	 * 
	 */
	private void initData() {
		if (!ActivityUtil.isNetWorkAvailable(this)) {
			// 没有网络
			WinToast.toast(CarShopListActivity.this, R.string.network_error_info);
			// Nothing was asked for: the pull ends, and a pull-up asks for this page again.
			if (page > 1) {
				page--;
			}
			mCarShopList.onRefreshComplete();

		} else {
			// Example: on the city path with page 2, the request is cityUrl plus "?cityId=", the
			// id, "&pageindex=2&pagesize=20", and the reply reaches mHandler as msg.what 0.
			if (isCity) {
				vollyUtilNormal = new VollyUtilNormal(mHandler);
				vollyUtilNormal.VollyGet(cityUrl+"?cityId="+id+"&pageindex="+page+"&pagesize=20",this,0);
			}else {
				vollyUtilNormal = new VollyUtilNormal(mHandler);
				vollyUtilNormal.VollyGet(scenicUrl+"?scenicId="+id+"&pageindex="+page+"&pagesize=20",this,1);
			} 
		}
	}

	/**
	 * 实现列表的刷新
	 */
	private void implementList() {
		// BOTH turns on pull-down (reload from page 1) and pull-up (load the next page).
		mCarShopList.setMode(PullToRefreshBase.Mode.BOTH);
		new Tools().init(mCarShopList);

		// 创建数据
		adapter = new RetailSalesAdapter(this, list);

		mCarShopList.setAdapter(adapter);

		mCarShopList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				initData();
			}
		});
		// setRefreshing puts the view into its refreshing state, which in this library calls the
		// refresh listener; the first page is therefore loaded through onPullDownToRefresh about
		// 100 ms after onCreate.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mCarShopList.setRefreshing();

			}

		}, 100);

	}

	/**
	 * Sleeps one second on a background thread, then ends the refresh indicator from onPostExecute
	 * on the main thread.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mCarShopList.onRefreshComplete();
		}

	}

	/**
	 * 商家信息的json解析
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Cases 0 and 1 parse the same JSON shape into RetailSalesVO rows. They differ only in
			// how an empty list after appending is handled.
			switch (msg.what) {
			// 获取商家信息列表
			case 0:
				String result = (String) msg.obj;
				
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A missing or non-boolean success key throws JSONException, which the catch
					// below handles like a failed page.
					if (jsonObject.getBoolean("success")) {
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						// The list is cleared only after a successful page-1 reply, so a failed
						// refresh keeps the rows already shown.
						if (page == 1) {
							list.clear();
						}
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject job = jsonArray.getJSONObject(i);

								RetailSalesVO retailSalesVO = new RetailSalesVO();
								retailSalesVO.setId(job.getString("id"));
								retailSalesVO.setContactPhone(job.getString("contactPhone"));
								retailSalesVO.setCityId(job.getString("cityId"));
								retailSalesVO.setScenicId(job.getString("scenicId"));
								retailSalesVO.setImageUrl(job.getString("imageUrl"));
								retailSalesVO.setNumber(job.getString("number"));
								retailSalesVO.setContact(job.getString("contact"));
								retailSalesVO.setBusiness(job.getString("business"));
								retailSalesVO.setAddress(job.getString("address"));
								retailSalesVO.setBusinessHours(job.getString("businessHours"));
								retailSalesVO.setName(job.getString("name"));
								retailSalesVO.setLongitude(job.getString("longitude"));
								retailSalesVO.setLatitude(job.getString("latitude"));

								list.add(retailSalesVO);
							}

							if (list.size() == 0) {
								image.setVisibility(View.VISIBLE);
								adapter.notifyDataSetChanged();
							} else {
								image.setVisibility(View.GONE);
								adapter.notifyDataSetChanged();
							}
						} else {
							// An empty result array shows the empty image only on page 1; an empty
							// later page leaves the current rows as they are.
							if (page == 1) {
								image.setVisibility(View.VISIBLE);
								adapter.notifyDataSetChanged();
							}
						}

					} else {
						WinToast.toast(CarShopListActivity.this, jsonObject.getString("msg"));
						if (page > 1) {
							page--;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					if (page > 1) {
						page--;
					}
				}

				// Runs after success, a server-side failure and a parse error alike, so in those
				// cases the pull indicator is closed.
				mCarShopList.onRefreshComplete();
				break;

			case 1:
				String results = (String) msg.obj;
				
				try {
					JSONObject jsonObject = new JSONObject(results);
					if (jsonObject.getBoolean("success")) {
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						if (page == 1) {
							list.clear();
						}
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject job = jsonArray.getJSONObject(i);

								RetailSalesVO retailSalesVO = new RetailSalesVO();
								retailSalesVO.setId(job.getString("id"));
								retailSalesVO.setContactPhone(job.getString("contactPhone"));
								retailSalesVO.setCityId(job.getString("cityId"));
								retailSalesVO.setScenicId(job.getString("scenicId"));
								retailSalesVO.setImageUrl(job.getString("imageUrl"));
								retailSalesVO.setNumber(job.getString("number"));
								retailSalesVO.setContact(job.getString("contact"));
								retailSalesVO.setBusiness(job.getString("business"));
								retailSalesVO.setAddress(job.getString("address"));
								retailSalesVO.setBusinessHours(job.getString("businessHours"));
								retailSalesVO.setName(job.getString("name"));
								retailSalesVO.setLongitude(job.getString("longitude"));
								retailSalesVO.setLatitude(job.getString("latitude"));
								list.add(retailSalesVO);
							}

							// Unlike case 0, the empty image is shown here only when page is 1.
							if (list.size() == 0) {
								if (page == 1) {
									image.setVisibility(View.VISIBLE);
									adapter.notifyDataSetChanged();
								}
							} else {
								image.setVisibility(View.GONE);
								adapter.notifyDataSetChanged();
							}
						} else {
							if (page == 1) {
								image.setVisibility(View.VISIBLE);
								adapter.notifyDataSetChanged();
							}
						}

					} else {
						WinToast.toast(CarShopListActivity.this, jsonObject.getString("msg"));
						if (page > 1) {
							page--;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					if (page > 1) {
						page--;
					}
				}

				mCarShopList.onRefreshComplete();
				break;
			}
		}
	};

}
