/*
 * Shows the details of one rental order. The order id from the launching intent drives a request
 * for the order, and a second request fetches a config value that is rendered as HTML in the web
 * view. Both replies come back through moreHandler, keyed by msg.what 0 and 2. The order reply
 * fills the vehicle, store and price views and ends the loading state that getData opens with
 * show(). The store address and phone views start navigation in an installed map app, or a phone
 * call, using the text filled in from the order reply and the device location saved in shared
 * preferences.
 */
package com.quarero.dada.user.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.quarero.dada.user.R;
import com.quarero.dada.user.bean.OrderMessageVO;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.AppContext;
import com.quarero.dada.user.utils.GuewerHttpUtil;
import com.quarero.dada.user.utils.JudgeThreeUtil;
import com.quarero.dada.user.utils.PicassoUtil;
import com.quarero.dada.user.utils.TimeUtil;
import com.quarero.dada.user.utils.VollyUtil;
import com.quarero.dada.user.utils.VollyUtilNormal;
import com.quarero.dada.user.view.RoundImageView5;
import com.lzy.widget.vertical.VerticalWebView;

import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情页
 */
public class OrderMessageActivity extends BaseActivity {

    /**
     * Displays the decoded HTML from the config reply; it is set up only in initData.
     */
    private VerticalWebView vweb;

    /**
     * Vehicle attribute views; the five optional ones get text and become visible only when the
     * order reply carries a non-empty value for them.
     */
    private TextView tv_color, tv_size, tv_battery
            , tv_frontfork, tv_mileage, tv_devicenum, tv_title; // 电动车信息

    private RoundImageView5 image_head; // 头像图片

    private TextView tv_price, tv_rental_time, tv_current_time; // 支付、计费、时间

    /**
     * Store views; tv_net_address and tv_net_phone also act as buttons whose click handlers read
     * back the text currently shown.
     */
    private TextView tv_bf, tv_net_name, tv_net_address, tv_net_phone;

    /**
     * Taken from the "id" intent extra and concatenated unencoded into the order request URL, so
     * an absent extra is sent as the text "null".
     */
    private String oid; // order id

    /**
     * Read once when the activity is constructed, with "" when nothing has been saved; used as the
     * route origin in the Baidu intent and as the input to the coordinate conversion for the Gaode
     * intent.
     */
    private String longitude = AppContext.getInstance().getSharedPreferences().getString("LONGITUDE", ""); // 经度
    private String latitude = AppContext.getInstance().getSharedPreferences().getString("LATITUDE", ""); // 纬度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_message);

        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.rental_detail); // 租车详情

        oid = getIntent().getStringExtra("id");

        // initView runs first so every view field is assigned before either reply can touch it.
        initView();
        getData();
    }

    private void getData() {

        // Paired with dismiss() in the code-0 branch of moreHandler, so only the order reply ends
        // this loading state, not the config reply.
        show();

        // 获取车、系统数据 0、2
        new VollyUtil(moreHandler);
        // The third argument is the code that moreHandler switches on; 0 selects the order parsing
        // branch.
        VollyUtil.VollyGet("api/Orders/GetUserOrder?oid=" + oid, this, 0);

        new VollyUtilNormal(moreHandler);
        // Code 2 selects the branch that extracts configValue and passes it to initData.
        VollyUtilNormal.VollyGet("api/System/GetConfig?key=return", this, 2);
    }

    private void initView() {
        vweb = (VerticalWebView) findViewById(R.id.vweb);

        // 颜色、尺寸、电池、前叉、里程、设备号、标题
        tv_color = (TextView) findViewById(R.id.tv_color);
        tv_size = (TextView) findViewById(R.id.tv_size);
        tv_battery = (TextView) findViewById(R.id.tv_battery);
        tv_frontfork = (TextView) findViewById(R.id.tv_frontfork);
        tv_mileage = (TextView) findViewById(R.id.tv_mileage);
        tv_devicenum = (TextView) findViewById(R.id.tv_devicenum);

        tv_title = (TextView) findViewById(R.id.tv_title);

        // 头像
        image_head = (RoundImageView5) findViewById(R.id.image_head);

        // 支付、计费、时间
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_rental_time = (TextView) findViewById(R.id.tv_rental_time);
        tv_current_time = (TextView) findViewById(R.id.tv_current_time);

        // 保险费、名称、地址、电话
        tv_bf = (TextView) findViewById(R.id.tv_bf);
        tv_net_name = (TextView) findViewById(R.id.tv_net_name);
        tv_net_address = (TextView) findViewById(R.id.tv_net_address);
        tv_net_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 下面开始执行跳转逻辑：先验证百度，如果有了就直接打开，如果没有换高德，高德还没有，就去下载百度地图
                if (JudgeThreeUtil.isAvilible(OrderMessageActivity.this, "com.baidu.BaiduMap")) {
                    try {
                        //移动APP调起Android百度地图方式举例
                        Intent intent = Intent.getIntent("intent://map/direction?" +
                                "origin=latlng:" + latitude + "," + longitude + "|name:我的位置&" + //起点
                                "destination=" + tv_net_address.getText().toString() + "&" +   //终点
                                "mode=riding" +
                                "&region=" + "" + "&" +  //cityName
                                "src=yourCompanyName|yourAppName" +
                                "#Intent;" +
                                "scheme=bdapp;" +
                                "package=com.baidu.BaiduMap;" +
                                "end");
                        startActivity(intent);

                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                } else if (JudgeThreeUtil.isAvilible(OrderMessageActivity.this, "com.autonavi.minimap")) {
                    // 没有百度就打开高德
                    //移动APP调起Android高德地图方式举例
                    double lond = Double.parseDouble(longitude);
                    double latd = Double.parseDouble(latitude);
                    // 百度坐标转换为高德坐标
                    double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
                    // Shifts the point by fixed offsets, turns it into a radius and an angle,
                    // nudges each by a small sine or cosine term of the other coordinate, then
                    // converts back to x and y as gg_lon and gg_lat.
                    double x = lond - 0.0065, y = latd - 0.006;
                    double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
                    double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
                    double gg_lon = z * Math.cos(theta);
                    double gg_lat = z * Math.sin(theta);

                    try {
                        // slat and slon are left empty, the address text fills both sname and
                        // dname, and dev, m and t are passed as fixed numbers.
                        Intent intent = Intent.getIntent("androidamap://route?" +
                                "sourceApplication=" + "softname" + "&" +
                                "slat=" + "" + "&" +
                                "slon=" + "" + "&" +
                                "sname=" + tv_net_address.getText().toString() + "&" +
                                "dlat=" + gg_lat + "&" +
                                "dlon=" + gg_lon + "&" +
                                "dname=" + tv_net_address.getText().toString() + "&" +
                                "dev=" + 0 + "&" +
                                "m=" + 0 + "&" +
                                "t=" + 1);
                        startActivity(intent);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                } else {
                    // 没有就打开GP
                    Uri uri = Uri.parse("market://details?id=" + "com.baidu.BaiduMap");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });

        tv_net_phone = (TextView) findViewById(R.id.tv_net_phone);
        tv_net_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ACTION_CALL dials directly rather than showing the dialer; any exception from
                // startActivity is caught and logged, so a refused call does not crash the screen.
                Intent intent = new Intent(Intent.ACTION_CALL);

                Uri data = Uri.parse("tel:" + tv_net_phone.getText().toString());

                intent.setData(data);

                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Created with the looper of the thread that constructs the activity, so the view updates
     * below run on that thread.
     */
    private Handler moreHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:

                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // When success is false, only the server's msg is toasted and no view
                        // changes. A JSONException, including a missing key among the fields
                        // copied into OrderMessageVO, skips every view update below and is only
                        // logged; dismiss still runs after the catch.
                        if (jsonObject.getBoolean("success")) {

                            JSONObject object = jsonObject.getJSONObject("result");

                            // Every field is read with getString, so numbers arrive as strings and
                            // a JSON null becomes the text "null".
                            OrderMessageVO orderMessageVO = new OrderMessageVO();
                            orderMessageVO.setOrderId(object.getString("orderId"));
                            orderMessageVO.setOrderNo(object.getString("orderNo"));
                            orderMessageVO.setProductName(object.getString("productName"));
                            orderMessageVO.setDeviceNo(object.getString("deviceNo"));
                            orderMessageVO.setImageUrl(object.getString("imageUrl"));
                            orderMessageVO.setBattery(object.getString("battery"));
                            orderMessageVO.setFrontfork(object.getString("frontfork"));
                            orderMessageVO.setMileage(object.getString("mileage"));
                            orderMessageVO.setSize(object.getString("size"));
                            orderMessageVO.setColor(object.getString("color"));
                            orderMessageVO.setRentPrice(object.getString("rentPrice"));
                            orderMessageVO.setDeposit(object.getString("deposit"));
                            orderMessageVO.setInsurance(object.getString("insurance"));
                            orderMessageVO.setAmount(object.getString("amount"));
                            orderMessageVO.setStartTime(object.getString("startTime"));
                            orderMessageVO.setEndTime(object.getString("endTime"));
                            orderMessageVO.setStatus(object.getString("status"));
                            orderMessageVO.setStoreId(object.getString("storeId"));
                            orderMessageVO.setStoreName(object.getString("storeName"));
                            orderMessageVO.setAddress(object.getString("address"));
                            orderMessageVO.setContactPhone(object.getString("contactPhone"));
                            orderMessageVO.setLongitude(object.getString("longitude"));
                            orderMessageVO.setLatitude(object.getString("latitude"));

                            tv_net_name.setText(orderMessageVO.getStoreName());
                            tv_net_address.setText(orderMessageVO.getAddress());
                            tv_net_phone.setText(orderMessageVO.getContactPhone());

                            // 标题与图片
                            tv_title.setText(orderMessageVO.getProductName() + "");
                            // Falls back to a bundled placeholder when there is no image path;
                            // otherwise the relative path is appended to
                            // GuewerHttpUtil.HTTP_IMAGE_URL.
                            if (orderMessageVO.getImageUrl() == null || orderMessageVO.getImageUrl().equals("")) {
                                image_head.setImageResource(R.mipmap._information_74);
                            } else {
                                PicassoUtil.loadImage(OrderMessageActivity.this,
                                        image_head, GuewerHttpUtil.HTTP_IMAGE_URL + orderMessageVO.getImageUrl());
                            }

                            // 设备号 颜色 尺寸 电池 前叉 里程
                            tv_devicenum.setText(orderMessageVO.getDeviceNo() + "");

                            // An empty or missing value leaves the view's text and visibility as
                            // the layout defined them.
                            if (orderMessageVO.getBattery() != null && !orderMessageVO.getBattery().equals("")) {
                                tv_battery.setText(orderMessageVO.getBattery());
                                tv_battery.setVisibility(View.VISIBLE);
                            }
                            if (orderMessageVO.getFrontfork() != null && !orderMessageVO.getFrontfork().equals("")) {
                                tv_frontfork.setText(orderMessageVO.getFrontfork());
                                tv_frontfork.setVisibility(View.VISIBLE);
                            }
                            if (orderMessageVO.getMileage() != null && !orderMessageVO.getMileage().equals("")) {
                                tv_mileage.setText(orderMessageVO.getMileage());
                                tv_mileage.setVisibility(View.VISIBLE);
                            }
                            if (orderMessageVO.getColor() != null && !orderMessageVO.getColor().equals("")) {
                                tv_color.setText(orderMessageVO.getColor());
                                tv_color.setVisibility(View.VISIBLE);
                            }
                            if (orderMessageVO.getSize() != null && !orderMessageVO.getSize().equals("")) {
                                tv_size.setText(orderMessageVO.getSize());
                                tv_size.setVisibility(View.VISIBLE);
                            }

                            // 到车时间 与 计费情况
                            if (orderMessageVO.getStartTime() != null && !orderMessageVO.getStartTime().equals("") && !orderMessageVO.getStartTime().equals("null")) {

                                // Parsed in the device's default time zone; startTime and endTime
                                // must match this pattern exactly, or the ParseException skips the
                                // price and time views.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                try {
                                    Log.i("zzey", "date==>" + sdf.parse(orderMessageVO.getStartTime()).getTime());
                                    Log.i("zzey", "now==>" + new Date().getTime());
                                    // TimeUtil.getMinute must turn it into a whole-number string,
                                    // since the result goes through Integer.parseInt.
                                    long differMillis = new Date().getTime() - sdf.parse(orderMessageVO.getStartTime()).getTime();
                                    String minute = TimeUtil.getMinute(differMillis);
                                    Log.i("zzey", "minute==>" + minute);
                                    // 按每15分钟计费
                                    DecimalFormat df = new DecimalFormat("#.##");
                                    // Charges per started quarter hour at a quarter of rentPrice
                                    // each, using integer division. For example, 37 minutes gives
                                    // 37/15 = 2, plus 1 = 3 quarters, and with rentPrice "20" that
                                    // is 3 × 5 = 15, shown as ￥15. Exactly 15 minutes already
                                    // counts as 2 quarters. DecimalFormat drops trailing zeros and
                                    // keeps at most two decimals.
                                    double price = ((Integer.parseInt(minute) / 15) + 1) * (Double.parseDouble(orderMessageVO.getRentPrice()) / 4);

                                    // For status "4" or "2", the duration is fixed at endTime
                                    // minus startTime; any other status measures up to the current
                                    // time, so the price grows each time the order reply is
                                    // handled.
                                    if (!orderMessageVO.getStatus().equals("4") && !orderMessageVO.getStatus().equals("2")) {
                                        // A minute count of 0 forces ￥0 instead of the one-quarter
                                        // charge the formula would give.
                                        if (Integer.parseInt(minute) == 0) {
                                            tv_price.setText("￥0");
                                        } else {
                                            tv_price.setText("￥" + df.format(price));
                                        }
                                        tv_rental_time.setText(orderMessageVO.getStartTime());
                                        // Shows the elapsed milliseconds from startTime to now,
                                        // rendered by TimeUtil.formatTime.
                                        tv_current_time.setText(TimeUtil.formatTime(differMillis));
                                    } else {

                                        long rentedMillis = sdf.parse(orderMessageVO.getEndTime()).getTime() - sdf.parse(orderMessageVO.getStartTime()).getTime();
                                        String rentedMinute = TimeUtil.getMinute(rentedMillis);
                                        // Same quarter-hour formula as above, applied to the
                                        // closed rental span instead of the time up to now.
                                        double p = ((Integer.parseInt(rentedMinute) / 15) + 1) * (Double.parseDouble(orderMessageVO.getRentPrice()) / 4);
                                        if (Integer.parseInt(rentedMinute) == 0) {
                                            tv_price.setText("￥0");
                                        } else {
                                            tv_price.setText("￥" + df.format(p));
                                        }
                                        tv_rental_time.setText(orderMessageVO.getStartTime());
                                        tv_current_time.setText(TimeUtil.formatTime(rentedMillis));
                                    }

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                tv_rental_time.setText("订单待确认");
                            }

                            // 保险费
                            tv_bf.setText("￥" + orderMessageVO.getInsurance());

                        } else {
                            WinToast.toast(OrderMessageActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dismiss();
                    break;

                case 2:
                    String str = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.getBoolean("success")) {
                            // 成功
                            JSONObject result = jsonObject.getJSONObject("result");
                            // The value is handed to initData, which treats it as Base64 text.
                            String value = result.getString("configValue");
                            initData(value);

                        } else {
                            WinToast.toast(OrderMessageActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    // 基础数据，还车说明
    private void initData(String value) {

        // The decoded bytes become a String in the platform default charset.
        String html = new String(Base64.decode(value, Base64.DEFAULT));

        WebSettings webSettings = vweb.getSettings();

        // JavaScript and file access are enabled for the loaded HTML, while built-in zoom controls
        // stay off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);

        webSettings.setBuiltInZoomControls(false);

        // With a null base URL, the HTML is loaded as data and relative links in it resolve
        // against about:blank.
        vweb.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        // The chrome client only forwards progress changes to the default behaviour.
        vweb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
    }
}
