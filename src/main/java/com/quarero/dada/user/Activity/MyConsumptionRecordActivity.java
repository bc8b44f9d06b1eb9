/*
 * Shows one of two paged logs, chosen by the intent extra id, in a pull-to-refresh scroll view. An
 * id of 1 selects the account log, and any other id selects the deposit log. A pull-down resets
 * page to 1 and a pull-up advances it, and each then calls initData, which requests 20 records for
 * that page. mHandler parses the JSON result into ConsumptionRecordVO rows in list, the list the
 * adapter reads. Page 1 replaces the rows, later pages append, and a failed load rolls page back.
 * An image is shown while list holds no rows.
 */
package com.quarero.dada.user.Activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quarero.dada.user.R;
import com.quarero.dada.user.adapter.ConsumptionRecordAdapter;
import com.quarero.dada.user.bean.ConsumptionRecordVO;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.ActivityUtil;
import com.quarero.dada.user.utils.Tools;
import com.quarero.dada.user.utils.VollyUtil;
import com.quarero.dada.user.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消费记录页
 */
public class MyConsumptionRecordActivity extends BaseActivity {

    private PullToRefreshScrollView mConsumptionRecordScroll;
    private MyListView mConsumptionRecordList;
    private ImageView image;

    private VollyUtil vollyUtil;
    private ConsumptionRecordAdapter adapter;
    /**
     * Used when the id extra is 1; any other id selects depositLogUrl. Both are followed by the
     * page number and then pagesize=20.
     */
    private String accountLogUrl = "api/Users/GetAccountLog?pageindex=";
    private String depositLogUrl = "api/Users/GetDepositLog?pageindex=";
    /**
     * A 1-based page index shared by the pull callbacks, initData and mHandler. It is lowered only
     * when above 1, so it never drops below 1.
     */
    private int page = 1;
    /**
     * The same instance is handed to the adapter, so mHandler edits it in place and then calls
     * notifyDataSetChanged.
     */
    private List<ConsumptionRecordVO> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_consumption_record);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.records_of_consumption);
        initView();
        // The first request goes out before implementList creates the adapter. mHandler is bound
        // to the main thread, so the reply is handled only after onCreate returns, and by then the
        // adapter exists.
        initData();
        implementList();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mConsumptionRecordScroll = (PullToRefreshScrollView) findViewById(R.id.consumption_record_scroll);
        mConsumptionRecordList = (MyListView) findViewById(R.id.consumption_record_list);
        mConsumptionRecordList.setFocusable(false);
        image = (ImageView) findViewById(R.id.image);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        if (ActivityUtil.isNetWorkAvailable(this)) {
            vollyUtil = new VollyUtil(mHandler);
            // The extra is read again on every load, so every page shown on one screen comes from
            // the same log.
            if (getIntent().getStringExtra("id").equals("1")) {
                // Request code 0 selects the only case mHandler handles; for page 2 the path ends
                // in pageindex=2&pagesize=20.
                VollyUtil.VollyGet(accountLogUrl + page + "&pagesize=20", MyConsumptionRecordActivity.this, 0);
            } else {
                VollyUtil.VollyGet(depositLogUrl + page + "&pagesize=20", MyConsumptionRecordActivity.this, 0);
            }
        } else {
            WinToast.toast(this, R.string.network_error_info);
            // Nothing was asked for: the pull ends, and a pull-up asks for this page again.
            if (page > 1) {
                page--;
            }
            mConsumptionRecordScroll.onRefreshComplete();
        }
    }

    private void implementList() {
        // BOTH enables pull-down and pull-up, which reach the two callbacks registered below.
        mConsumptionRecordScroll.setMode(PullToRefreshBase.Mode.BOTH);
        new Tools().inits(mConsumptionRecordScroll);
        adapter = new ConsumptionRecordAdapter(this, list);
        mConsumptionRecordList.setAdapter(adapter);
        mConsumptionRecordScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Going back to page 1 makes mHandler clear the list before adding the reply, so a
                // refresh replaces the rows rather than appending to them.
                page = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A failed or offline load rolls page back. After an empty load the next pull-up
                // asks for the page after this one.
                page++;
                initData();
            }
        });
        // Posted to the main thread 100 ms after setup, this puts the scroll view into its
        // refreshing state. Every reply path in mHandler calls onRefreshComplete.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mConsumptionRecordScroll.setRefreshing();
            }
        }, 100);
    }

    /**
     * Ends the refresh indicator about a second after it is executed. The sleep runs off the main
     * thread, and onPostExecute runs on it, where the view may be touched.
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
            mConsumptionRecordScroll.onRefreshComplete();
        }

    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only request code 0 is handled; messages with other what values are ignored.
            switch (msg.what) {
                case 0:
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.getBoolean("success")) {
                            JSONArray result = jsonObject.getJSONArray("result");
                            // An empty page adds nothing and leaves the current rows in place,
                            // even when page is 1.
                            if (result.length() > 0) {
                                // Cleared only when rows arrive for page 1. For page 3 with 20
                                // rows, the list grows from 40 to 60.
                                if (page == 1) {
                                    list.clear();
                                }
                                for (int i = 0; i < result.length(); i ++) {
                                    JSONObject object = result.getJSONObject(i);
                                    ConsumptionRecordVO consumptionRecordVO = new ConsumptionRecordVO();
                                    consumptionRecordVO.setId(object.getString("id"));
                                    consumptionRecordVO.setType(object.getString("type"));
                                    // Amount and order number are taken straight from the reply.
                                    // getString throws JSONException on any missing key, so rows
                                    // added before it stay in the list and page is rolled back.
                                    consumptionRecordVO.setAmount(object.getString("amount"));
                                    consumptionRecordVO.setOrderNo(object.getString("orderNo"));
                                    consumptionRecordVO.setDescription(object.getString("description"));
                                    consumptionRecordVO.setCreatedDate(object.getString("createdDate"));
                                    list.add(consumptionRecordVO);
                                }
                            }
                            // Tested on the whole list, not this page, so the image shows only
                            // when no rows have been loaded at all.
                            if (list.size() == 0) {
                                image.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                            } else {
                                image.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            WinToast.toast(MyConsumptionRecordActivity.this, jsonObject.getString("msg"));
                            // A refusal shows the server message and steps page back, so the next
                            // pull-up asks for the same page again.
                            if (page > 1) {
                                page--;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unparseable JSON or a missing key rolls page back the same way, without
                        // a toast.
                        if (page > 1) {
                            page--;
                        }
                    }
                    // Ends the pull indicator after every reply, whatever the outcome.
                    mConsumptionRecordScroll.onRefreshComplete();
                    break;

            }
        }
    };
}
