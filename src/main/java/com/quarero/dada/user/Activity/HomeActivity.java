/*
 * Home screen that finds the nearest store and shows its bikes as swipeable cards. On start it
 * queries nearby stores with the last saved coordinates and then starts Baidu location. The first
 * GPS or network fix is saved to preferences and triggers a fresh query, and a city picked in
 * CityActivity does the same. Each query bumps the request counter and encodes it in the message
 * code, so the handler drops replies from superseded queries. A nearby reply naming a new store
 * triggers a second request for that store's bikes, and that reply rebuilds the cards through
 * showBikes.
 */
package com.quarero.dada.user.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quarero.dada.user.R;
import com.quarero.dada.user.adapter.FpAdapter;
import com.quarero.dada.user.bean.NearByVO;
import com.quarero.dada.user.bean.VehiclesListVO;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.fragment.BikeFragment;
import com.quarero.dada.user.utils.AppContext;
import com.quarero.dada.user.utils.FastJsonUtil;
import com.quarero.dada.user.utils.VollyUtilNormal;
import com.quarero.dada.user.widget.RotateTransformer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：定位、最近门店的车辆、各功能入口
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_city;//选择城市
    private ViewPager vp_fragment;//车辆卡片
    private TextView tv_noresult;//附近暂无车辆
    private Button btn_vehicle_details;//车辆详情

    private LocationClient mLocationClient;

    /**
     * Null until showBikes first runs; it is compared with the nearest store's id so the same
     * store is not loaded again.
     */
    private String storeId;//当前显示的门店id
    private int request;//最近一次附近门店请求的序号，更早请求的应答丢弃
    /**
     * Reassigned by showBikes rather than changed in place; onClick indexes it by the ViewPager's
     * current page, so it has to stay in step with fragmentList.
     */
    private List<VehiclesListVO> bikeList = new ArrayList<VehiclesListVO>();
    /**
     * Holds one BikeFragment per bike, in the same order as bikeList.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();

    private String nearbyUrl = "api/Store/GetNearbyStore?longitude=";
    private String storeUrl = "api/Store/GetStore?storeId=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.title_home);
        initView();
        SharedPreferences sp = AppContext.getInstance().getSharedPreferences();
        // Queries at once with the coordinates saved by an earlier fix, before location starts, so
        // cards can appear without waiting for a new fix.
        getNearby(sp.getString("LONGITUDE", ""), sp.getString("LATITUDE", ""));
        startLocation();
    }

    private void initView() {
        tv_city = (TextView) findViewById(R.id.tv_city);
        vp_fragment = (ViewPager) findViewById(R.id.vp_fragment);
        tv_noresult = (TextView) findViewById(R.id.tv_noresult);
        btn_vehicle_details = (Button) findViewById(R.id.btn_vehicle_details);
        vp_fragment.setPageTransformer(true, new RotateTransformer());
        tv_city.setOnClickListener(this);
        btn_vehicle_details.setOnClickListener(this);
        // Each menu entry is dispatched in onClick by its view id.
        int[] ids = {R.id.tv_found, R.id.tv_my_wallet, R.id.tv_my_order, R.id.tv_news,
                R.id.tv_membership_grade, R.id.tv_my_carbon, R.id.tv_set_up, R.id.tv_sign};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * 百度定位
     */
    private void startLocation() {
        // Android 6.0 起定位权限需在运行时申请；未定位前客户端每秒重试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
        }
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(new MyLocationListener());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开GPS
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        option.setAddrType("all");
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // 只有 GPS 或网络定位结果才有坐标，其他为定位失败
            if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
                    && location.getLocType() != BDLocation.TypeNetWorkLocation)) {
                return;
            }
            // Stopping on the first usable fix means only one location update reaches getNearby
            // per screen, and later movement is not tracked.
            mLocationClient.stop();
            // Coordinates are in bd09ll, as set in the option, and are stored as strings so the
            // next launch can query before it has a fix.
            String longitude = String.valueOf(location.getLongitude());
            String latitude = String.valueOf(location.getLatitude());
            SharedPreferences.Editor editor = AppContext.getInstance().getSharedPreferences().edit();
            editor.putString("LONGITUDE", longitude);
            editor.putString("LATITUDE", latitude);
            // apply() writes in the background; getNearby uses the local strings, not the stored
            // preferences.
            editor.apply();
            getNearby(longitude, latitude);
        }
    }

    /**
     * 附近门店
     */
    private void getNearby(String longitude, String latitude) {
        // Incrementing before sending makes this the only request whose replies the handler
        // accepts. Example: the third call sets request to 3 and sends what 6, and a late reply
        // with what 4 gives 4/2 = 2, which is not 3, so it is dropped.
        request++;
        new VollyUtilNormal(mHandler);
        // what = 序号*2 为附近门店，序号*2+1 为门店车辆
        VollyUtilNormal.VollyGet(nearbyUrl + longitude + "&latitude=" + latitude, this, request * 2);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Integer division recovers the sequence number from both codes. For example, what 7
            // gives 7/2 = 3 and 7%2 = 1, which is the store-bikes reply for request 3.
            if (msg.what / 2 != request) {
                return;//更早请求的应答
            }
            switch (msg.what % 2) {
                case 0://附近门店，取最近的一家
                    NearByVO nearByVO = FastJsonUtil.getFastJson((String) msg.obj, NearByVO.class);
                    if (!"true".equals(nearByVO.success)) {
                        WinToast.toast(HomeActivity.this, nearByVO.msg);
                    } else if (nearByVO.result == null || nearByVO.result.size() == 0) {
                        showBikes(null, new ArrayList<VehiclesListVO>());
                    } else if (!nearByVO.result.get(0).id.equals(storeId)) {
                        new VollyUtilNormal(mHandler);
                        // The store request carries the same sequence number with odd parity, so a
                        // later getNearby call also discards this reply.
                        VollyUtilNormal.VollyGet(storeUrl + nearByVO.result.get(0).id, HomeActivity.this, request * 2 + 1);
                    }
                    break;
                case 1://门店车辆
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.getBoolean("success")) {
                            JSONObject object = jsonObject.getJSONObject("result");
                            JSONArray arrayBikes = object.getJSONArray("bikes");
                            List<VehiclesListVO> list = new ArrayList<VehiclesListVO>();
                            // A missing key throws JSONException, which abandons the whole reply
                            // and leaves the previous cards unchanged.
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
                                list.add(vehiclesListVO);
                            }
                            // The store id is taken from this reply, so storeId and the cards are
                            // always set together.
                            showBikes(object.getString("id"), list);
                        } else {
                            WinToast.toast(HomeActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * 显示门店车辆卡片
     */
    private void showBikes(String id, List<VehiclesListVO> list) {
        storeId = id;
        bikeList = list;
        // 先移除旧卡片，否则新的适配器会按位置取回旧的Fragment
        if (fragmentList.size() > 0) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : fragmentList) {
                ft.remove(fragment);
            }
            ft.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
        fragmentList = new ArrayList<Fragment>();
        for (VehiclesListVO vehiclesListVO : bikeList) {
            fragmentList.add(new BikeFragment(vehiclesListVO, storeId));
        }
        // A new FpAdapter on each call resets the pager to the first card.
        vp_fragment.setAdapter(new FpAdapter(getSupportFragmentManager(), fragmentList));
        tv_noresult.setVisibility(bikeList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_city://选择城市
                // Request code 1 is the one matched in onActivityResult.
                startActivityForResult(new Intent(this, CityActivity.class), 1);
                break;
            case R.id.btn_vehicle_details://车辆详情
                // An empty bikeList gets a toast instead of an index lookup. Otherwise the current
                // pager page picks the bike, which works because the cards and bikeList share the
                // same order.
                if (bikeList.size() == 0) {
                    WinToast.toast(this, "附近暂无车辆");
                } else {
                    startActivity(new Intent(this, VehicleDetailsActivity.class)
                            .putExtra("id", bikeList.get(vp_fragment.getCurrentItem()).getId()));
                }
                break;
            case R.id.tv_found:
                startActivity(new Intent(this, FoundActivity.class));
                break;
            case R.id.tv_my_wallet:
                startActivity(new Intent(this, MyWalletActivity.class));
                break;
            case R.id.tv_my_order:
                startActivity(new Intent(this, MyOrderActivity.class));
                break;
            case R.id.tv_news:
                startActivity(new Intent(this, NewsActivity.class));
                break;
            case R.id.tv_membership_grade:
                startActivity(new Intent(this, MembershipGradeActivity.class));
                break;
            case R.id.tv_my_carbon:
                startActivity(new Intent(this, MyCarbonCurrencyActivity.class));
                break;
            case R.id.tv_set_up:
                startActivity(new Intent(this, SetUpActivity.class));
                break;
            case R.id.tv_sign:
                startActivity(new Intent(this, SignActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择城市或景区后返回 bundle{id, name, longitude, latitude}
        if (requestCode == 1 && resultCode == 1 && data != null) {
            Bundle bundle = data.getBundleExtra("bundle");
            tv_city.setText(bundle.getString("name"));
            // A picked place goes through getNearby, so it supersedes any reply still pending from
            // location or from an earlier pick.
            getNearby(bundle.getString("longitude"), bundle.getString("latitude"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the client here ends location callbacks if no fix arrived before the screen
        // closed.
        mLocationClient.stop();
    }
}
