/*
 * Discovery screen: it requests the category-0 advertisement list, fills a cycling image banner
 * from it and opens a target screen when a banner image is tapped. It also wires four image tiles
 * to their own screens. Parsed advertisements and their full image URLs are kept in two
 * index-aligned lists, so a tapped banner position selects the matching advertisement. The banner
 * cycles only while visible, starting in onResume and stopping in onStop.
 */
package com.quarero.dada.user.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.quarero.dada.user.R;
import com.quarero.dada.user.bean.AdvertiseVO;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.GuewerHttpUtil;
import com.quarero.dada.user.utils.VollyUtilNormal;
import com.quarero.dada.user.view.MyScrollView;
import com.quarero.dada.user.widget.ImageCycleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves all four tiles, told apart by view id.
 */
public class FoundActivity extends BaseActivity implements View.OnClickListener {

    private MyScrollView scrollview;
    private ImageCycleView mIvFoundImage;
    private ImageView mIvCarRental;
    private ImageView mIvShoppingMall;
    private ImageView mIvActivity;
    private ImageView mIvRecruit;
    private VollyUtilNormal vollyUtilNormal;
    private String url = "/api/System/GetAdvertiseList?category=0";
    /**
     * Temporary for the parsing loop; a new object is made on each pass, so the list entries stay
     * distinct.
     */
    private AdvertiseVO advertiseVO;
    /**
     * Index-aligned with imageList: banner position i refers to list.get(i).
     */
    private List<AdvertiseVO> list;
    private ArrayList<String> imageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_found);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.found);
        initView();
        // initView runs first so mIvFoundImage exists by the time the reply reaches mHandler.
        initData();
        initListener();
    }

    private void initView() {
        scrollview = (MyScrollView) findViewById(R.id.scrollview);
        mIvFoundImage = (ImageCycleView) findViewById(R.id.found_image);
        // Starts the page scrolled 20 pixels down from the top.
        scrollview.smoothScrollTo(0, 20);
        mIvCarRental = (ImageView) findViewById(R.id.iv_car_rental);
        mIvShoppingMall = (ImageView) findViewById(R.id.iv_shopping_mall);
        mIvActivity = (ImageView) findViewById(R.id.iv_activity);
        mIvRecruit = (ImageView) findViewById(R.id.iv_recruit);
    }

    private void initData() {
        //处理图片轮播
        vollyUtilNormal = new VollyUtilNormal(mHandler);
        VollyUtilNormal.VollyGet(url, this, 0);

    }

    private void initListener() {
        mIvCarRental.setOnClickListener(this);
        mIvShoppingMall.setOnClickListener(this);
        mIvActivity.setOnClickListener(this);
        mIvRecruit.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopImageCycle in onStop; it runs on every return to the screen.
        mIvFoundImage.startImageCycle();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIvFoundImage.stopImageCycle();
    }

    /**
     * Bound to the main looper, so it can update the banner view directly.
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
                            // An empty result leaves the banner untouched and keeps any earlier
                            // lists, which are still null on the first load.
                            if (result.length() > 0) {
                                // Fresh lists on each reply, so a second load replaces the entries
                                // rather than appending to them.
                                list = new ArrayList<>();
                                imageList = new ArrayList<String>();
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject object = result.getJSONObject(i);
                                    advertiseVO = new AdvertiseVO();

                                    // Any missing key throws and skips the whole banner, because
                                    // setImageResources is only called after the loop ends. A JSON
                                    // null comes back from getString as the text "null".
                                    advertiseVO.setId(object.getString("id"));
                                    advertiseVO.setTitle(object.getString("title"));
                                    advertiseVO.setImageUrl(object.getString("imageUrl"));
                                    advertiseVO.setUrl(object.getString("url"));
                                    advertiseVO.setType(object.getString("type"));
                                    advertiseVO.setSequence(object.getString("sequence"));
                                    list.add(advertiseVO);

                                    //处理图片
                                    imageList.add(GuewerHttpUtil.HTTP_IMAGE_URL + object.getString("imageUrl"));
                                }
                                mIvFoundImage.setImageResources(imageList,
                                        new ImageCycleView.ImageCycleViewListener() {

                                            @Override
                                            public void onImageClick(int position,
                                                                     View imageView) {
                                                // Taps are ignored when url is null or empty, or
                                                // holds "null", the text getString returns for a
                                                // JSON null.
                                                if (list.get(position).getUrl() == null || list.get(position).getUrl().equals("") || list.get(position).getUrl().equals("null")) {
                                                    return;
                                                } else {
                                                    // Type "0" opens the url as a web page. Types "1"
                                                    // and "2" reuse the url field as an id passed in the
                                                    // "id" extra, and any other type does nothing.
                                                    if (list.get(position).getType().equals("0")){
                                                        // h5
                                                        startActivity(new Intent(FoundActivity.this, WebActivity.class)
                                                                .putExtra("url",list.get(position).getUrl()));
                                                    }else if (list.get(position).getType().equals("1")){
                                                        // 活动详情
                                                        startActivity(new Intent(FoundActivity.this, ActivityDetailsActivity.class)
                                                                .putExtra("id",list.get(position).getUrl()));
                                                    }else if (list.get(position).getType().equals("2")){
                                                        // 商铺详情
                                                        startActivity(new Intent(FoundActivity.this, ShopDetailNewActivity.class)
                                                                .putExtra("id",list.get(position).getUrl()));
                                                    }
                                                }
                                            }
                                        }, 0);
                            }
                        } else {
                            // Unlike the password screens, a failed reply shows the server's
                            // message, but a parse error below only prints a stack trace.
                            WinToast.toast(FoundActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * None of the tile targets receives extras.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_car_rental:
                intent = new Intent(this, CarShopListActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_shopping_mall:
                intent = new Intent(this, ProductListActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_activity:
               intent = new Intent(this, ActivityListActivity.class);
               startActivity(intent);
                break;
            case R.id.iv_recruit:
                intent = new Intent(this, MerchantApplicationActivity.class);
                startActivity(intent);
                break;
        }
    }
}
