/*
 * Shows a store's bikes 20 at a time in a pull-to-refresh list. A pull down resets the page to 1
 * and a pull up moves to the next page; both then call initData, which sends one request. mHandler
 * parses the reply into VehiclesListVO items in the shared list and tells the adapter. It clears
 * the list for page 1, appends for later pages, and steps page back after a failed request.
 * Tapping an item opens OrderAcknowledgementActivity when the item's isRent is "true" and shows a
 * toast otherwise.
 */
package com.quarero.dada.user.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quarero.dada.user.R;
import com.quarero.dada.user.adapter.VehiclesListAdapter;
import com.quarero.dada.user.bean.VehiclesListVO;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.ActivityUtil;
import com.quarero.dada.user.utils.Tools;
import com.quarero.dada.user.utils.VollyUtilNormal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehiclesListActivity extends BaseActivity {
    private PullToRefreshListView mVehiclesList;
    private VehiclesListAdapter adapter;
    /**
     * The adapter is built from this list, and the handler only clears it and adds to it before
     * calling notifyDataSetChanged.
     */
    private List<VehiclesListVO> list = new ArrayList<>();
    private VollyUtilNormal vollyUtilNormal;
    private String url = "/api/Store/GetBikeProductByStoreId";
    private String storeId;
    private ImageView image;
    /**
     * 1-based page number sent as pageindex; the pull listeners set it and the handler lowers it
     * again when a request fails.
     */
    private int page = 1;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicles_list);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.cars_list);
        storeId = getIntent().getStringExtra("id");
        initView();
        implementList();
    }

    private void initView(){
        mVehiclesList = (PullToRefreshListView) findViewById(R.id.vehicles_list);
        image = (ImageView) findViewById(R.id.image);
        mVehiclesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts the pull-to-refresh header row, so position - 1 indexes
                // list. isRent is kept as the string read from JSON, so only the exact text "true"
                // counts as rentable.
                if (list.get(position - 1).getIsRent().equals("true")){
                    Intent intent = new Intent(VehiclesListActivity.this,OrderAcknowledgementActivity.class);
                    intent.putExtra("id", list.get(position - 1).getId());
                    // Both extras get the same item id.
                    intent.putExtra("productId", list.get(position -1).getId());
                    startActivity(intent);
                }else {
                    WinToast.toast(VehiclesListActivity.this,"该车辆不可租用!");
                }

            }
        });
    }

    private void initData(){
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
            // Nothing was asked for: the pull ends, and a pull-up asks for this page again.
            if (page > 1) {
                page--;
            }
            mVehiclesList.onRefreshComplete();
            return;
        } else {
            vollyUtilNormal = new VollyUtilNormal(mHandler);
            // For example, page 2 of store 7 asks for ?storeId=7&pageindex=2&pagesize=20 after the
            // url path.
            vollyUtilNormal.VollyGet(url + "?storeId=" + storeId + "&pageindex=" + page +"&pagesize=20",this,0);
        }
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.getBoolean("success")) {
                            JSONArray result = jsonObject.getJSONArray("result");
                            // The list is cleared only once a page-1 reply has come back
                            // successful, so a failed refresh keeps the old rows on screen.
                            if (page == 1){
                                list.clear();
                            }
                            // An empty result on page 1 shows the placeholder image over the
                            // cleared list. An empty later page changes neither the list nor the
                            // image.
                            if (result.length() > 0){
                                for (int i = 0 ; i < result.length(); i++){
                                    JSONObject object = result.getJSONObject(i);
                                    VehiclesListVO vehiclesListVO = new VehiclesListVO();
                                    // getString throws JSONException when a key is missing, which
                                    // ends the loop; items added before the bad one stay in list.
                                    vehiclesListVO.setId(object.getString("id"));
                                    vehiclesListVO.setTypeId(object.getString("typeId"));
                                    vehiclesListVO.setTypeName(object.getString("typeName"));
                                    vehiclesListVO.setName(object.getString("name"));
                                    vehiclesListVO.setImageUrl(object.getString("imageUrl"));
                                    vehiclesListVO.setSize(object.getString("size"));
                                    vehiclesListVO.setColor(object.getString("color"));
                                    vehiclesListVO.setBattery(object.getString("battery"));
                                    vehiclesListVO.setMaxSpeed(object.getString("maxSpeed"));
                                    vehiclesListVO.setMileage(object.getString("mileage"));
                                    vehiclesListVO.setMotor(object.getString("motor"));
                                    vehiclesListVO.setFrontfork(object.getString("frontfork"));
                                    vehiclesListVO.setDescription(object.getString("description"));
                                    vehiclesListVO.setPowerPerMinute(object.getString("powerPerMinute"));
                                    vehiclesListVO.setPrice(object.getString("price"));
                                    vehiclesListVO.setIsRent(object.getString("isRent"));
                                    vehiclesListVO.setIsBuy(object.getString("isBuy"));
                                    vehiclesListVO.setUrl(object.getString("url"));
                                    vehiclesListVO.setWeight(object.getString("weight"));
                                    vehiclesListVO.setIsHome(object.getString("isHome"));
                                    list.add(vehiclesListVO);
                                }
                                if (list.size() == 0){
                                    image.setVisibility(View.VISIBLE);
                                    adapter.notifyDataSetChanged();
                                }else {
                                    image.setVisibility(View.GONE);
                                    adapter.notifyDataSetChanged();
                                }
                            }else {
                                if (page == 1){
                                    image.setVisibility(View.VISIBLE);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                        } else {
                            WinToast.toast(VehiclesListActivity.this, jsonObject.getString("msg"));
                            // The page number goes back after a failed reply, so the next pull-up
                            // asks for the same page again; e.g. a failed page 3 leaves page at 2,
                            // and the next pull-up makes it 3.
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
                    // Every what-0 reply ends the pull indicator, whether it succeeded, failed or
                    // could not be parsed.
                    mVehiclesList.onRefreshComplete();
                    break;
            }
        }
    };

    private void implementList() {
        // BOTH turns on pulling from either end, so both listener methods below can fire.
        mVehiclesList.setMode(PullToRefreshBase.Mode.BOTH);
        Tools tools = new Tools();
        tools.init(mVehiclesList);
        adapter = new VehiclesListAdapter(this,list);
        mVehiclesList.setAdapter(adapter);

        mVehiclesList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull down always starts again from the first page, and the handler then clears
                // list.
                page = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // A pull up asks for the next page, and its rows are appended to list.
                    page += 1;
                    initData();
            }

        });

        // onCreate does not call initData itself. The list is put into its refreshing state 100 ms
        // after setup, and the first page is expected to come through the refresh listener above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mVehiclesList.setRefreshing();
            }
        }, 100);
    }

    // 刷新
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        /**
         * doInBackground sleeps about one second off the main thread, and an interrupt just cuts
         * the wait short. onPostExecute then ends the pull indicator on the main thread.
         */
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
            mVehiclesList.onRefreshComplete();
        }
    }
}
