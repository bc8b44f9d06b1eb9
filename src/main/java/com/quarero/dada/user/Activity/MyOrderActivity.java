/*
 * Shows the signed-in user's orders in a pull-to-refresh list, loaded from the server 20 at a
 * time. The page field holds the page last requested. Pulling down sets it to 1, which replaces
 * the list; pulling up adds one, which appends to it. mHandler turns each reply into OrderVO items
 * in the list the adapter was built over. It shows the empty-state image when the list ends up
 * empty, and steps page back when a request fails so the same page is asked for again. onResume
 * and onActivityResult also start loads.
 */
package com.quarero.dada.user.Activity;

import android.content.Intent;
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
import com.quarero.dada.user.adapter.MyOrderAdapter;
import com.quarero.dada.user.bean.OrderVO;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.ActivityUtil;
import com.quarero.dada.user.utils.Tools;
import com.quarero.dada.user.utils.VollyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity {

    private VollyUtil vollyUtil;

    private ImageView image;

    /**
     * initData appends the pageindex and pagesize query to this path.
     */
    private String url = "/api/Orders/GetUserOrders";

    /**
     * Page numbers start at 1. mHandler reads this when the reply arrives, so its value at that
     * moment decides whether the list is cleared or extended.
     */
    private int page = 1;

    private PullToRefreshListView mOrderList;

    private MyOrderAdapter adapter;

    /**
     * The adapter is constructed with this list. mHandler fills it in place and then calls
     * notifyDataSetChanged.
     */
    private List<OrderVO> list = new ArrayList<>();


    /**
     * The Handler is built with no looper argument as the activity is created, so it handles
     * replies on the main thread and may touch views directly. The 0 passed to VollyGet in
     * initData matches case 0 here.
     */
    private Handler mHandler = new Handler() {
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
                            // Only a page-1 reply replaces the old rows. For example, pulling up
                            // from page 1 asks for page 2, and its 20 rows are appended to make
                            // 40.
                            if (page == 1) {
                                list.clear();
                            }
                            if (result.length() > 0) {
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject object = result.getJSONObject(i);
                                    OrderVO orderVO = new OrderVO();
                                    // getString throws JSONException when a key is missing. The
                                    // catch below then stops the loop, and rows already added from
                                    // this reply stay in the list.
                                    orderVO.setId(object.getString("id"));
                                    orderVO.setOrderNo(object.getString("orderNo"));
                                    orderVO.setUserId(object.getString("userId"));
                                    orderVO.setProductId(object.getString("productId"));
                                    orderVO.setTitle(object.getString("productName"));
                                    orderVO.setRentPrice(object.getString("rentPrice"));
                                    orderVO.setDeposit(object.getString("deposit"));
                                    orderVO.setAmount(object.getString("amount"));
                                    orderVO.setStartTime(object.getString("startTime"));
                                    orderVO.setEndTime(object.getString("endTime"));
                                    orderVO.setStatus(object.getString("status"));
                                    list.add(orderVO);
                                }
                            }
                            // On a page-1 reply with no rows the list is empty and the image
                            // shows. An empty later page leaves the earlier rows, so the image
                            // stays hidden.
                            if (list.size() == 0) {
                                adapter.notifyDataSetChanged();
                                image.setVisibility(View.VISIBLE);
                            } else {
                                image.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            WinToast.toast(MyOrderActivity.this, jsonObject.getString("msg"));
                            // Undo the increment from the pull-up. If page 3 fails, page goes back
                            // to 2, so the next pull-up asks for 3 again.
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
                    // Runs after success, failure and parse errors alike, so the refresh indicator
                    // always stops.
                    mOrderList.onRefreshComplete();
                    break;

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.my_order);

        initView();
        initData();
        implementList();
    }

    private void initView() {
        mOrderList = (PullToRefreshListView) findViewById(R.id.order_list);
        image = (ImageView) findViewById(R.id.iamge);
    }

    //获取接口数据
    public void initData() {
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
            // Nothing was asked for: the pull ends, and a pull-up asks for this page again.
            if (page > 1) {
                page--;
            }
            mOrderList.onRefreshComplete();
        } else {
            vollyUtil = new VollyUtil(mHandler);
            // For page 2 the request path is /api/Orders/GetUserOrders?pageindex=2&pagesize=20.
            vollyUtil.VollyGet(url + "?pageindex=" + page + "&pagesize=20", this, 0);
        }
    }

    private void implementList() {
        // BOTH enables both pull-down and pull-up, which map to the two callbacks below.
        mOrderList.setMode(PullToRefreshBase.Mode.BOTH);

        new Tools().init(mOrderList);

        adapter = new MyOrderAdapter(this, list);
        mOrderList.setAdapter(adapter);

        mOrderList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reset before the request so the reply clears the list instead of appending.
                page = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request. Both the handler and initData's offline branch
                // undo it if this page is not obtained.
                page++;
                initData();
            }
        });

        // Puts the list into its refreshing state 100 ms after setup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mOrderList.setRefreshing();
            }
        }, 100);
    }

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
            mOrderList.onRefreshComplete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with result 1 fetches the current page again unchanged. Result 2 starts
        // over from page 1, which replaces the list.
        if (1 == requestCode) {
            if (1 == resultCode) {
                initData();
            } else if (2 == resultCode) {
                page = 1;
                initData();
            }
        }
    }

    /**
     * Resets to page 1 each time the screen comes to the front. This also runs right after
     * onCreate, so opening the screen calls initData from both.
     */
    @Override
    protected void onResume() {
        super.onResume();
        page = 1;
        initData();
    }
}
