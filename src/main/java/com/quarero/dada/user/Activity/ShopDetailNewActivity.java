/*
 * Shows one store's details: an image carousel, name, address, contact, phone, vehicle count and a
 * vehicle list, fetched by the store id from the launching intent. onCreate reads the id, binds
 * views and click listeners, then requests the store with tag 0. moreHandler parses the JSON reply
 * into a ShopDetailNewVO, including its image URLs and bikes, and fills the views from it. Tapping
 * the phone dials it; tapping the address opens a route in the first of two map apps found
 * installed, or else a market page. The carousel starts in onResume and stops in onStop.
 */
package com.quarero.dada.user.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.quarero.dada.user.R;
import com.quarero.dada.user.adapter.BikesListAdapter;
import com.quarero.dada.user.bean.ShopDetailNewVO;
import com.quarero.dada.user.bean.VehiclesListVO;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.AppContext;
import com.quarero.dada.user.utils.GuewerHttpUtil;
import com.quarero.dada.user.utils.JudgeThreeUtil;
import com.quarero.dada.user.utils.VollyUtilNormal;
import com.quarero.dada.user.view.NoScrollListview;
import com.quarero.dada.user.view.photo.ImagePagerActivity;
import com.quarero.dada.user.widget.ImageCycleView;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自行车门店信息
 */
public class ShopDetailNewActivity extends BaseActivity {
    private ImageCycleView store_image;//图片轮播
    private String storeId;//商家id
    private NoScrollListview nlv;//出租车列表
    private ShopDetailNewVO shopDetailNewVO;//商家信息对象

    private ArrayList<String> imgList;//滚动图片集合
    private List<VehiclesListVO> bikeList;//自行车集合
    private TextView tv_title, tv_address, tv_name, tv_phone, tv_bike_num;//门店名称，地址，联系人，联系电话，车辆数
    /**
     * Both coordinates are read once, when the activity object is constructed, and default to an
     * empty string; a location saved later is only seen by a new instance.
     */
    private String longitude = AppContext.getInstance().getSharedPreferences().getString("LONGITUDE", "");
    private String latitude = AppContext.getInstance().getSharedPreferences().getString("LATITUDE", "");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail_new);
        // Appended to the request path without encoding; a missing extra makes the path end in
        // storeId=null.
        storeId = getIntent().getStringExtra("id");
        btnBack(R.id.ll_top_left);//返回
        topTitle(R.id.tv_top_title, R.string.shop_details);
        initView();
        getData();
    }

    /**
     * 获取商家详情
     */
    private void getData() {
        show();
        // As with VollyUtil, the handler goes in through the constructor before the static
        // VollyGet; tag 0 selects moreHandler's case 0. This path has no leading slash.
        new VollyUtilNormal(moreHandler);
        VollyUtilNormal.VollyGet("api/Store/GetStore?storeId=" + storeId, this, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initView() {
        store_image = (ImageCycleView) findViewById(R.id.store_image);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_bike_num = (TextView) findViewById(R.id.tv_bike_num);

        nlv = (NoScrollListview) findViewById(R.id.nlv);
        nlv.setFocusable(false);


        tv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials straight away and needs the call permission. A
                // SecurityException or any other failure is caught and only logged, so the tap
                // then does nothing visible.
                Intent intent = new Intent(Intent.ACTION_CALL);
                // Uses the text currently shown, so before the reply arrives it dials whatever the
                // layout holds.
                Uri data = Uri.parse("tel:" + tv_phone.getText().toString());
                intent.setData(data);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        tv_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Apps are checked in a fixed order: the bdapp-scheme app first, then the
                // androidamap-scheme app, then a market link.
                if (JudgeThreeUtil.isAvilible(ShopDetailNewActivity.this, "com.baidu.BaiduMap")) {
                    try {
                        // The route origin is the stored latitude and longitude and the
                        // destination is the address text, in riding mode. Empty stored
                        // coordinates give an origin of "latlng:," with no numbers.
                        Intent intent = Intent.getIntent("intent://map/direction?" +
                                "origin=latlng:" + latitude + "," + longitude + "|name:我的位置" +
                                "&destination=" + tv_address.getText().toString() +
                                "&mode=riding" +				//导航路线方式
                                "&region=" +
                                "&src=yourCompanyName|yourAppName" +
                                "#Intent;" +
                                "scheme=bdapp;" +
                                "package=com.baidu.BaiduMap;" +
                                "end");
                        ShopDetailNewActivity.this.startActivity(intent);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                } else if (JudgeThreeUtil.isAvilible(ShopDetailNewActivity.this, "com.autonavi.minimap")) {
                    // Both stored strings must be numeric here. parseDouble throws
                    // NumberFormatException on the empty default, and only URISyntaxException is
                    // caught below.
                    double lond = Double.parseDouble(longitude);
                    double latd = Double.parseDouble(latitude);
                    //百度地图和高德地图互转
                    double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
                    double x = lond - 0.0065;
                    double y = latd - 0.006;
                    double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
                    double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
                    double gg_lon = z * Math.cos(theta);
                    double gg_lat = z * Math.sin(theta);
                    try {
                        // dlat and dlon carry gg_lat and gg_lon computed above. The start
                        // coordinates are left blank, with the address text as the start name, and
                        // dname repeats the address.
                        Intent intent = Intent.getIntent("androidamap://route?" +
                                "sourceApplication=softname&slat=&slon=&sname=" + tv_address.getText().toString() +
                                "&dlat=" + gg_lat +
                                "&dlon=" + gg_lon +
                                "&dname=" + tv_address.getText().toString() +
                                "&dev=0" +
                                "&m=0&t=1");
                        ShopDetailNewActivity.this.startActivity(intent);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Neither app was found, so this opens the market listing for the first app's
                    // package.
                    Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");//id为包名
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    ShopDetailNewActivity.this.startActivity(it);
                }
            }
        });

    }

    /**
     * Parses the store reply on the main thread. Every field is read with getString or
     * getJSONArray, so one missing key throws before any view is filled: the screen keeps its
     * layout defaults, the error is only logged, and no toast is shown.
     */
    private Handler moreHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://获取更多信息
                    String json = (String) msg.obj;
                    Log.i("zzey", "shopdetailnew==>" + json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.getBoolean("success")) {
                            JSONObject object = jsonObject.getJSONObject("result");
                            shopDetailNewVO = new ShopDetailNewVO();
                            shopDetailNewVO.setTotalNumber(object.getString("totalNumber"));
                            shopDetailNewVO.setId(object.getString("id"));
                            shopDetailNewVO.setName(object.getString("name"));
                            shopDetailNewVO.setImageUrl(object.getString("imageUrl"));
                            shopDetailNewVO.setContact(object.getString("contact"));
                            shopDetailNewVO.setContactPhone(object.getString("contactPhone"));
                            shopDetailNewVO.setAddress(object.getString("address"));
                            shopDetailNewVO.setLongitude(object.getString("longitude"));
                            shopDetailNewVO.setLatitude(object.getString("latitude"));
                            shopDetailNewVO.setBusiness(object.getString("business"));
                            shopDetailNewVO.setNumber(object.getString("number"));
                            shopDetailNewVO.setBusinessHours(object.getString("businessHours"));

                            // Each image string gets GuewerHttpUtil.HTTP_IMAGE_URL prepended; with
                            // images ["a.jpg","b.jpg"], imgList holds two full URLs in the same
                            // order.
                            JSONArray arrayImgs = object.getJSONArray("images");
                            imgList = new ArrayList<String>();
                            for (int i = 0; i < arrayImgs.length(); i++) {
                                String img = arrayImgs.getString(i);
                                imgList.add(GuewerHttpUtil.HTTP_IMAGE_URL + img);
                            }
                            shopDetailNewVO.setImages(imgList);

                            // A missing field in any one bike throws, which aborts the whole reply
                            // and not just that bike.
                            JSONArray arrayBikes = object.getJSONArray("bikes");
                            bikeList = new ArrayList<VehiclesListVO>();
                            for (int i = 0; i < arrayBikes.length(); i++) {
                                JSONObject ob = arrayBikes.getJSONObject(i);
                                VehiclesListVO vehiclesListVO = new VehiclesListVO();
                                vehiclesListVO.setId(ob.getString("id"));
                                vehiclesListVO.setName(ob.getString("name"));
                                vehiclesListVO.setImageUrl(ob.getString("imageUrl"));
                                vehiclesListVO.setBattery(ob.getString("battery"));
                                vehiclesListVO.setMileage(ob.getString("mileage"));
                                vehiclesListVO.setFrontfork(ob.getString("frontfork"));
                                vehiclesListVO.setDeviceNo(ob.getString("deviceNo"));

                                bikeList.add(vehiclesListVO);
                            }
                            shopDetailNewVO.setBikes(bikeList);

                            //商家详情图片
                            store_image.setImageResources(shopDetailNewVO.getImages(), new ImageCycleView.ImageCycleViewListener() {
                                @Override
                                public void onImageClick(int position, View imageView) {
                                    // The viewer receives the full URL list and the tapped
                                    // position, so it opens on the image that was clicked.
                                    Intent intent = new Intent(ShopDetailNewActivity.this, ImagePagerActivity.class);
                                    intent.putExtra("image_urls", shopDetailNewVO.getImages());
                                    intent.putExtra("image_index", position);
                                    startActivity(intent);
                                }
                            }, 0);

                            //商家详情基本信息
                            tv_title.setText(shopDetailNewVO.getName());
                            tv_address.setText(shopDetailNewVO.getAddress());
                            tv_name.setText(shopDetailNewVO.getContact());
                            tv_phone.setText(shopDetailNewVO.getContactPhone());
                            tv_bike_num.setText(shopDetailNewVO.getTotalNumber());

                            //自行车列表
                            nlv.setAdapter(new BikesListAdapter(ShopDetailNewActivity.this, shopDetailNewVO.getBikes()));

                        } else {
                            WinToast.toast(ShopDetailNewActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Sits after the try, so the progress indicator closes on success, server
                    // failure and parse errors alike.
                    dismiss();
                    break;

            }
        }


    };

    @Override
    protected void onResume() {
        super.onResume();
        // Starts on every resume, paired with stopImageCycle in onStop, so the carousel scrolls
        // only while the screen is showing.
        store_image.startImageCycle();
    }

    @Override
    protected void onStop() {
        super.onStop();
        store_image.stopImageCycle();
    }
}
