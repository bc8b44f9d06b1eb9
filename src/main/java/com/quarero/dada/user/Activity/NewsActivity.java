/*
 * Message center: a pull-to-refresh list of the user's messages, loaded 20 per page. It pages the
 * same way as the orders list: pull down to reload page 1 and replace, pull up to append the next
 * page, and step page back on failure. Tapping a row marks that item read locally and opens
 * NewDetailActivity with onlineFlag true, so back there returns here. onResume only redraws the
 * list and does not refetch, which lets local read marks show without a new request.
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
import com.quarero.dada.user.adapter.NewsAdapter;
import com.quarero.dada.user.bean.NewsVO;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.ActivityUtil;
import com.quarero.dada.user.utils.Tools;
import com.quarero.dada.user.utils.VollyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心
 */

public class NewsActivity extends BaseActivity {

    private ImageView image;

    private PullToRefreshListView mNewsList;

    /**
     * The page last requested, starting at 1. The handler reads it when the reply arrives to
     * choose between clearing and appending.
     */
    private int page = 1;

    private VollyUtil vollyUtil;

    private NewsAdapter newsAdapter;

    /**
     * The adapter is built over this list, the handler fills it in place, and the item-click
     * listener reads rows from it by position.
     */
    private List<NewsVO> list = new ArrayList<>();

    /**
     * Case 0 matches the 0 passed to VollyGet in initData.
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

                            // A page-1 reply replaces the rows, and later pages are added after
                            // them.
                            if (page == 1) {
                                list.clear();
                            }

                            if (result.length() > 0) {
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject object = result.getJSONObject(i);
                                    NewsVO newsVO = new NewsVO();
                                    newsVO.setId(object.getString("id"));
                                    newsVO.setType(object.getString("type"));
                                    newsVO.setMessage(object.getString("message"));
                                    newsVO.setIsRead(object.getString("isRead"));
                                    // A missing key throws JSONException, which ends the loop.
                                    // Rows already added from this reply are kept.
                                    newsVO.setCreatedDate(object.getString("createdDate"));
                                    list.add(newsVO);
                                }
                            }

                            // The image shows only when no rows remain, for example after a page-1
                            // reply with no messages.
                            if (list.size() == 0) {
                                newsAdapter.notifyDataSetChanged();
                                image.setVisibility(View.VISIBLE);
                            } else {
                                image.setVisibility(View.GONE);
                                newsAdapter.notifyDataSetChanged();
                            }
                        } else {
                            WinToast.toast(NewsActivity.this, jsonObject.getString("msg"));
                            // Undo the pull-up increment. If page 2 fails, page goes back to 1,
                            // and the next pull-up asks for 2 again.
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
                    // Runs on every outcome so the refresh indicator always stops.
                    mNewsList.onRefreshComplete();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.message_center);

        initView();
        initData();
        implementList();
        initListener();
    }

    private void initView() {
        mNewsList = (PullToRefreshListView) findViewById(R.id.news_list);
        image = (ImageView) findViewById(R.id.image);
    }

    //获取接口数据
    public void initData() {
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
            // Nothing was asked for: the pull ends, and a pull-up asks for this page again.
            if (page > 1) {
                page--;
            }
            mNewsList.onRefreshComplete();
        } else {
            vollyUtil = new VollyUtil(mHandler);
            // For page 1 the request path is /api/Users/GetUserMessages?pageindex=1&pagesize=20.
            vollyUtil.VollyGet("/api/Users/GetUserMessages?pageindex=" + page + "&pagesize=20", this, 0);
        }
    }

    private void initListener() {

        mNewsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list header shifts positions by one
                NewsVO item = list.get(position - 1);
                // Changes only the local item. onResume's notifyDataSetChanged redraws it when the
                // user comes back from the detail screen.
                item.setIsRead("true");
                Intent intent = new Intent();
                intent.putExtra("id", item.getId());
                // true makes NewDetailActivity just finish on back, instead of going through
                // SplashActivity.
                intent.putExtra("onlineFlag", true);
                intent.setClass(NewsActivity.this, NewDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    private void implementList() {
        // BOTH enables both pull-down and pull-up.
        mNewsList.setMode(PullToRefreshBase.Mode.BOTH);

        new Tools().init(mNewsList);

        newsAdapter = new NewsAdapter(this, list);
        mNewsList.setAdapter(newsAdapter);

        mNewsList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reset so the reply replaces the list.
                page = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request. The handler and initData's offline branch undo
                // it on failure.
                page++;
                initData();
            }
        });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Puts the list into its refreshing state 100 ms after setup.
                mNewsList.setRefreshing();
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
            mNewsList.onRefreshComplete();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws without fetching, so read marks set by item clicks appear while the rows stay as
        // loaded.
        newsAdapter.notifyDataSetChanged();
    }
}
