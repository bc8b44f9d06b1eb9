/*
 * Shows a rotating advertising banner above a paged grid of products that can be filtered by a
 * type and keyword chosen on a separate query screen. onCreate asks for the banner once and sets
 * up a pull-to-refresh scroll view: pulling down resets page to 1, pulling up advances it, and
 * both call initData, which posts the filter and page to the products endpoint. Replies arrive on
 * mHandler, split by msg.what: 0 fills the banner, and 1 merges products into productList and ends
 * the pull. A result from the query screen replaces the filter, resets page and starts a refresh
 * from code.
 */
package com.quarero.dada.user.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quarero.dada.user.R;
import com.quarero.dada.user.adapter.ProductListAdapter;
import com.quarero.dada.user.bean.AdvertiseVO;
import com.quarero.dada.user.bean.ProductVO;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.ActivityUtil;
import com.quarero.dada.user.utils.GuewerHttpUtil;
import com.quarero.dada.user.utils.Tools;
import com.quarero.dada.user.utils.VollyUtilNormal;
import com.quarero.dada.user.view.MyGridView;
import com.quarero.dada.user.widget.ImageCycleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表页面
 */
@SuppressLint("Registered")
public class ProductListActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mLlQuery;
    private ImageView mIvTopRight;
    private TextView mTvTopRight;
    /**
     * Sent as the typeId filter until a query result replaces it; the query screen's own "全部"
     * entry also uses id "0".
     */
    private String typeId = "0";//分类
    private String key = "";//关键字
    private PullToRefreshScrollView scrollview;
    private VollyUtilNormal vollyUtilNormal;
    /**
     * Banner request path, sent once from onCreate and answered under what 0.
     */
    private String url = "/api/System/GetAdvertiseList?category=1";
    private List<AdvertiseVO> list;
    private AdvertiseVO advertiseVO;
    private ArrayList<String> imageList;
    private ImageCycleView mIvFoundImage;
    private ImageView image;
    /**
     * 1-based index sent as pageIndex; it changes before a request is sent and steps back when a
     * later page fails, so it always names the page last asked for.
     */
    private int page = 1;
    private String productUrl = "/api/Bike/GetProducts";
    /**
     * The same list instance is handed to the adapter in implementList, so it is only cleared and
     * appended, never reassigned; the grid shows changes after notifyDataSetChanged.
     */
    private List<ProductVO> productList = new ArrayList<>();
    private MyGridView mGridView;
    private ProductListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.product_list);
        initView();
        new VollyUtilNormal(mHandler);
        // Banner request; its reply is handled by mHandler under what 0.
        VollyUtilNormal.VollyGet(url, ProductListActivity.this, 0);
        initListener();
        // Must run after initView because it uses scrollview and mGridView; it also creates the
        // adapter that case 1 of the handler calls, and schedules the first product load.
        implementList();

    }


    private void initView() {
        mLlQuery = (LinearLayout) findViewById(R.id.ll_query);
        mIvTopRight = (ImageView) findViewById(R.id.iv_top_right);
        mIvTopRight.setImageResource(R.mipmap.user_city_search_gray);
        mIvTopRight.setVisibility(View.VISIBLE);
        mTvTopRight = (TextView) findViewById(R.id.tv_top_right);
        mTvTopRight.setText("查询");
        mTvTopRight.setVisibility(View.VISIBLE);
        scrollview = (PullToRefreshScrollView) findViewById(R.id.scrollView);
        mGridView = (MyGridView) findViewById(R.id.grid_view);
        mGridView.setFocusable(false);
        scrollview.scrollTo(0, 20);//默认位置第一item
        mIvFoundImage = (ImageCycleView) findViewById(R.id.product_image);
        image = (ImageView) findViewById(R.id.image);
    }

    /**
     * Asks for one page of 20 products with the current typeId and key; the reply is handled under
     * what 1, and that branch ends the pull.
     */
    private void initData() {
        if (!ActivityUtil.isNetWorkAvailable(ProductListActivity.this)) {
            WinToast.toast(ProductListActivity.this, R.string.network_error_info);
            // Nothing was asked for: the pull ends, and a pull-up asks for this page again.
            if (page > 1) {
                page--;
            }
            scrollview.onRefreshComplete();
        } else {
            vollyUtilNormal = new VollyUtilNormal(mHandler);
            Map<String, String> map = new HashMap<>();
            map.put("typeId", typeId);
            map.put("key", key);
            map.put("pageIndex", page + "");
            map.put("pageSize", "20");
            vollyUtilNormal.VollyPost(productUrl, ProductListActivity.this, 1, map);
        }
    }

    private void initListener() {
        mLlQuery.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Banner rotation runs only between onResume and onStop, the pair that starts and stops
        // it.
        mIvFoundImage.startImageCycle();

    }

    @Override
    protected void onStop() {
        super.onStop();
        mIvFoundImage.stopImageCycle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_query:
                Intent intent = new Intent(ProductListActivity.this, ProductQueryActivity.class);
                // Request code 1 is matched in onActivityResult together with result code 1.
                startActivityForResult(intent, 1);
                break;
        }
    }


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = null;
            switch (msg.what) {
                // Banner reply: list and imageList are filled in parallel, so a clicked position
                // picks the matching AdvertiseVO; an empty result leaves the banner unchanged.
                case 0:
                    String json = (String) msg.obj;
                    Log.i("=======", "======" + json);
                    try {
                        jsonObject = new JSONObject(json);
                        if (jsonObject.getBoolean("success")) {
                            JSONArray ary = jsonObject.getJSONArray("result");
                            if (ary.length() > 0) {
                                list = new ArrayList<>();
                                imageList = new ArrayList<>();
                                for (int i = 0; i < ary.length(); i++) {
                                    JSONObject object = ary.getJSONObject(i);
                                    advertiseVO = new AdvertiseVO();
                                    advertiseVO.setId(object.getString("id"));
                                    advertiseVO.setTitle(object.getString("title"));
                                    advertiseVO.setImageUrl(object.getString("imageUrl"));
                                    advertiseVO.setUrl(object.getString("url"));
                                    advertiseVO.setType(object.getString("type"));
                                    advertiseVO.setSequence(object.getString("sequence"));
                                    list.add(advertiseVO);
                                    // Display URL is the HTTP_IMAGE_URL prefix followed by the
                                    // relative path from the reply.
                                    imageList.add(GuewerHttpUtil.HTTP_IMAGE_URL + object.getString("imageUrl"));
                                }
                                mIvFoundImage.setImageResources(imageList, new ImageCycleView.ImageCycleViewListener() {
                                    @Override
                                    public void onImageClick(int position, View imageView) {
                                        // A banner with no link does nothing; the "null" check
                                        // covers org.json turning a JSON null into that text
                                        // through getString.
                                        if (list.get(position).getUrl() != null && !list.get(position).getUrl().equals("") && !list.get(position).getUrl().equals("null")) {
                                            // type picks the target screen: "0" opens url in
                                            // WebActivity, while "1" and "2" pass the same url
                                            // value as an id; any other type does nothing.
                                            if (list.get(position).getType().equals("0")) {//跳外链
                                                startActivity(new Intent(ProductListActivity.this, WebActivity.class).putExtra("url", list.get(position).getUrl()));
                                            } else if (list.get(position).getType().equals("1")) {//文章详情
                                                startActivity(new Intent(ProductListActivity.this, ActivityDetailsActivity.class).putExtra("id", list.get(position).getUrl()));
                                            } else if (list.get(position).getType().equals("2")) {//跳商品详情
                                                startActivity(new Intent(ProductListActivity.this, ShopDetailNewActivity.class).putExtra("id", list.get(position).getUrl()));
                                            }
                                        }
                                    }
                                }, 0);
                            }
                        } else {
                            WinToast.toast(ProductListActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Product page reply. Page 1 clears the list first, so a pull-down replaces rather
                // than appends: after pages 1 and 2 (up to 40 items), a pull-down leaves only the
                // new first page.
                case 1:
                    String result = (String) msg.obj;
                    try {
                        jsonObject = new JSONObject(result);
                        if (jsonObject.getBoolean("success")) {
                            JSONArray jsonArry = jsonObject.getJSONArray("result");
                            if (page == 1) {
                                productList.clear();
                            }
                            // A non-empty page hides the empty image; an empty page shows it only
                            // on page 1, so reaching the end on a later page keeps earlier items
                            // on screen.
                            if (jsonArry.length() > 0) {
                                for (int i = 0; i < jsonArry.length(); i++) {
                                    JSONObject obj = jsonArry.getJSONObject(i);
                                    ProductVO productVO = new ProductVO();
                                    productVO.setId(obj.getString("id"));
                                    productVO.setName(obj.getString("name"));
                                    productVO.setImageUrl(obj.getString("imageUrl"));
                                    productVO.setColor(obj.getString("color"));
                                    productVO.setUrl(obj.getString("url"));
                                    productVO.setPrice(obj.getString("price"));
                                    productList.add(productVO);
                                }
                                if (productList.size() == 0) {//显示空页面
                                    image.setVisibility(View.VISIBLE);
                                    adapter.notifyDataSetChanged();
                                } else {//不显示
                                    image.setVisibility(View.GONE);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {//没有数据
                                // On page 1 the list was just cleared, so the grid is redrawn
                                // empty behind the placeholder.
                                if (page == 1) {
                                    image.setVisibility(View.VISIBLE);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            WinToast.toast(ProductListActivity.this, jsonObject.getString("msg"));
                            // Failure steps page back so the next pull-up asks for the same page
                            // again.
                            if (page > 1) {
                                page--;
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed reply is treated like a failure and also steps page back.
                        if (page > 1) {
                            page--;
                        }
                    }
                    // Reached for every what 1 reply, success or failure, since JSONException is
                    // caught above, so the pull indicator never stays open after a reply.
                    scrollview.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };

    private void implementList() {
        // BOTH enables pull-down and pull-up; the listener below turns them into a page reset or a
        // page increment.
        scrollview.setMode(PullToRefreshBase.Mode.BOTH);
        Tools tool = new Tools();
        tool.inits(scrollview);
        adapter = new ProductListAdapter(ProductListActivity.this, productList);
        mGridView.setAdapter(adapter);
        scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                page = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                page++;
                initData();
            }
        });
        Handler handler = new Handler();
        // Starts a refresh from code after 100 ms, so the first page loads through the same
        // refresh listener set just above.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollview.setRefreshing();
            }
        }, 100);
    }

    /**
     * 刷新结束处理
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        /**
         * Waits one second off the UI thread, then ends the refresh indicator on the UI thread in
         * onPostExecute.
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
            scrollview.onRefreshComplete();
        }
    }

    //    返回值处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1, which the query screen sets from its query button, applies a new
        // filter.
        if (1 == requestCode && 1 == resultCode) {
            Bundle bundle = data.getBundleExtra("bundle");
            // The returned id and key replace the filter, and page goes back to 1 so the refresh
            // below replaces the whole list.
            typeId = bundle.getString("id");
            key = bundle.getString("key");
            page = 1;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollview.setRefreshing();

                }
            }, 100);
        }
    }
}
