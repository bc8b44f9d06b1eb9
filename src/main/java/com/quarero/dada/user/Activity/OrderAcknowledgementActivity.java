/*
 * Shows a rental confirmation screen for one bike, whose id comes from the launching Intent, and
 * then places the order. getData sends three GET requests through VollyUtilNormal: bike details,
 * the rental notice HTML and the insurance fee. Their replies reach mHandler as msg.what 0, 2 and
 * 3, and the order POST replies as 1. The bike reply fills rentPrice and storeId. The return-time
 * picker needs rentPrice to estimate the fee, and the order reply passes storeId to the success
 * screen. An order is sent only when the user is not marked logged out, the network is up and the
 * agreement box is checked.
 */
package com.quarero.dada.user.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarero.dada.user.R;
import com.quarero.dada.user.bean.BikeOrderVO;
import com.quarero.dada.user.dialog.NewDialog;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.ActivityUtil;
import com.quarero.dada.user.utils.AppContext;
import com.quarero.dada.user.utils.GuewerHttpUtil;
import com.quarero.dada.user.utils.PicassoUtil;
import com.quarero.dada.user.utils.TimePopupWindow;
import com.quarero.dada.user.utils.TimeUtil;
import com.quarero.dada.user.utils.VollyUtil;
import com.quarero.dada.user.utils.VollyUtilNormal;
import com.quarero.dada.user.view.RoundImageView5;
import com.lzy.widget.vertical.VerticalWebView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单确认
 */
public class OrderAcknowledgementActivity extends BaseActivity implements View.OnClickListener {
    /**
     * cb_bf's checked state is sent as isInsurance, and tv_bf shows the insurance fee from the
     * config reply. cb_agree gates the order request.
     */
    private CheckBox cb_bf, cb_agree;
    /**
     * mTvReturnTime holds the picked return time as text, and the same text is sent as
     * planReturnDate.
     */
    private TextView tv_bf, tv_agree, mTvDeposit, mTvRentPrice, mTvReturnTime;

    private Button mBtnConfirm;

    private RelativeLayout mLlReturnTime;

    /**
     * The time popup is built once in onCreate. Each tap on the return-time row re-shows it and
     * installs a new select listener.
     */
    private TimePopupWindow pwTime;

    private RoundImageView5 image_head;
    private TextView tv_devicenum, tv_battery, tv_frontfork, tv_mileage, tv_title;
    private VerticalWebView vweb;

    private TextView tv_price;

    /**
     * rentPrice stays null until the bike reply succeeds, and the fee estimate is skipped while it
     * is null. storeId is forwarded to SuccessCarRentalActivity after an order.
     */
    private String rentPrice, storeId;

    private VollyUtilNormal vollyUtilNormal;
    private VollyUtil vollyUtil;
    /**
     * The bike id from the "id" extra, used in the details request and as bikeId in the order.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_acknowledgement);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.order_ok);
        id = getIntent().getStringExtra("id");
        pwTime = new TimePopupWindow(this, TimePopupWindow.Type.ALL);
        // initView must run before initListener and getData, because both use the views it looks
        // up.
        initView();
        initListener();
        getData();
    }

    private void initView() {
        cb_bf = (CheckBox) findViewById(R.id.cb_bf);
        tv_bf = (TextView) findViewById(R.id.tv_bf);
        tv_agree = (TextView) findViewById(R.id.tv_agree);
        cb_agree = (CheckBox) findViewById(R.id.cb_agree);

        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);

        mTvDeposit = (TextView) findViewById(R.id.tv_deposit);
        mTvRentPrice = (TextView) findViewById(R.id.tv_rent_price);
        mLlReturnTime = (RelativeLayout) findViewById(R.id.ll_return_time);

        mTvReturnTime = (TextView) findViewById(R.id.tv_return_time);

        tv_battery = (TextView) findViewById(R.id.tv_battery);
        tv_frontfork = (TextView) findViewById(R.id.tv_frontfork);
        tv_mileage = (TextView) findViewById(R.id.tv_mileage);
        tv_devicenum = (TextView) findViewById(R.id.tv_devicenum);
        tv_title = (TextView) findViewById(R.id.tv_title);
        image_head = (RoundImageView5) findViewById(R.id.image_head);
        tv_price = (TextView) findViewById(R.id.tv_price);
        vweb = (VerticalWebView) findViewById(R.id.vweb);
    }

    private void getData() {
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            // The progress shown here is dismissed only by the bike-details reply (what 0). The
            // notice and insurance replies never touch it.
            show();
            vollyUtilNormal = new VollyUtilNormal(mHandler);
            // The last argument is the msg.what that mHandler receives for each reply.
            vollyUtilNormal.VollyGet("api/Bike/GetBike?bikeId=" + id, this, 0);
            vollyUtilNormal.VollyGet("api/System/GetConfig?key=carrental", this, 2);
            vollyUtilNormal.VollyGet("api/System/GetConfig?key=insurance", this, 3);
        }
    }


    private void initData(String value) {
        // configValue is Base64 wrapping the HTML notice. It is turned into a
        // String with the platform default charset.
        String html = new String(Base64.decode(value, Base64.DEFAULT));
        //更多须知数据
        WebSettings webSettings = vweb.getSettings();
        // The notice page is rendered with JavaScript and file access enabled and with zoom
        // controls off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        // With a null base URL, the decoded HTML is loaded as UTF-8 text/html with nothing to
        // resolve relative links against.
        vweb.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        vweb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    private void initListener() {
        mBtnConfirm.setOnClickListener(this);
        mLlReturnTime.setOnClickListener(this);
        tv_agree.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_return_time:
                // The popup is anchored to the bottom of the screen and starts at the current
                // time.
                pwTime.showAtLocation(mTvReturnTime, Gravity.BOTTOM, 0, 0, new Date());
                //set time listener
                pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        Date now = Calendar.getInstance().getTime();//当前时间
                        // A time in the past is rejected with a toast, and the shown return time
                        // is left unchanged.
                        if (date.before(now)) {
                            WinToast.toast(OrderAcknowledgementActivity.this, "预计归还时间不能小于当前时间!");
                        } else {
                            // This pattern is also the format the server receives as
                            // planReturnDate, since the formatted text is what gets posted.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String str = sdf.format(date);
                            mTvReturnTime.setText(str);
                            // Without the bike's rentPrice there is no price to show yet.
                            if (rentPrice == null) {
                                return;
                            }
                            //比较时间差
                            try {
                                Log.i("zzey", "date==>" + sdf.parse(str).getTime());
                                Log.i("zzey", "now==>" + new Date().getTime());
                                // The difference is taken from the re-parsed text, so milliseconds
                                // below a second are dropped before comparing with the current
                                // time.
                                long differMillis = sdf.parse(str).getTime() - new Date().getTime();
                                String minute = TimeUtil.getMinute(differMillis);
                                Log.i("zzey", "minute==>" + minute);
                                DecimalFormat df = new DecimalFormat("#.##");
                                // Each started 15-minute block costs a quarter of rentPrice, using
                                // integer division on the minutes. For rentPrice "20" and 40
                                // minutes: 40/15 = 2, plus 1 = 3 blocks, times 20/4 = 5.0, giving
                                // 15.0, shown as "￥15". Exactly 15 minutes gives 15/15+1 = 2
                                // blocks.
                                double price = (Integer.parseInt(minute) / 15 + 1) * (Double.parseDouble(rentPrice) / 4);//（租赁金额/4*(时长/15+1)）
                                // Zero minutes shows ￥0 instead of the one-block charge the
                                // formula would give.
                                if (Integer.parseInt(minute) == 0) {
                                    tv_price.setText("￥0");
                                } else {
                                    tv_price.setText("￥" + df.format(price));
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
                break;
            case R.id.tv_agree:
                //协议内容
                startActivity(new Intent(this, MemUserActivity.class).putExtra("key", "notice"));
                break;
            case R.id.btn_confirm:
                //预约车辆
                if (AppContext.getInstance().getSharedPreferences().getString("ISLOGIN", "").equals("false")) {
                    startActivity(new Intent(this, SignActivity.class));
                } else {
                    if (!ActivityUtil.isNetWorkAvailable(this)) {
                        WinToast.toast(this, R.string.network_error_info);
                    } else {
                        if (cb_agree.isChecked()) {
                            show();
                            vollyUtil = new VollyUtil(mHandler);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("bikeId", id);
                            Log.i("zzey", "还车时间==>" + mTvReturnTime.getText().toString());
                            // planReturnDate is left out of the request when no return time has
                            // been picked.
                            if (mTvReturnTime.getText().toString() != null && !mTvReturnTime.getText().toString().equals("")) {
                                map.put("planReturnDate", mTvReturnTime.getText().toString());//预计还车时间
                            }
                            // The insurance flag is sent as the string "true" or "false".
                            map.put("isInsurance", cb_bf.isChecked() + "");
                            // The order reply arrives in mHandler as what 1.
                            vollyUtil.VollyPost("api/Orders/AddOrder", this, 1, map);
                        } else {
                            WinToast.toast(this, "请同意租赁协议!");
                        }
                    }
                }
                break;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so the
     * view updates below run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // getBoolean and getString throw JSONException when a key is missing. That
                        // skips the rest of the block, but dismiss() still runs because it sits
                        // after the catch.
                        if (jsonObject.getBoolean("success")) {
                            JSONObject object = jsonObject.getJSONObject("result");

                            // Every field is read with getString, so one absent key aborts all
                            // later view updates for this reply.
                            BikeOrderVO bikeOrderVO = new BikeOrderVO();
                            bikeOrderVO.setId(object.getString("id"));
                            bikeOrderVO.setDeviceNo(object.getString("deviceNo"));
                            bikeOrderVO.setProductId(object.getString("productId"));
                            bikeOrderVO.setName(object.getString("name"));
                            bikeOrderVO.setImageUrl(object.getString("imageUrl"));

                            bikeOrderVO.setTypeName(object.getString("typeName"));
                            bikeOrderVO.setSize(object.getString("size"));
                            bikeOrderVO.setColor(object.getString("color"));
                            bikeOrderVO.setBattery(object.getString("battery"));

                            bikeOrderVO.setMileage(object.getString("mileage"));
                            bikeOrderVO.setFrontfork(object.getString("frontfork"));
                            bikeOrderVO.setDescription(object.getString("description"));
                            bikeOrderVO.setPrice(object.getString("price"));

                            bikeOrderVO.setRentPrice(object.getString("rentPrice"));
                            bikeOrderVO.setDeposit(object.getString("deposit"));
                            bikeOrderVO.setPower(object.getString("power"));
                            bikeOrderVO.setStatus(object.getString("status"));

                            bikeOrderVO.setStoreId(object.getString("storeId"));
                            storeId = object.getString("storeId");

                            // Once rentPrice is set, the fee can be estimated. A time picked
                            // before this reply arrived shows no price until it is picked again.
                            rentPrice = bikeOrderVO.getRentPrice();
                            mTvDeposit.setText(bikeOrderVO.getDeposit() + "元");
                            mTvRentPrice.setText(bikeOrderVO.getRentPrice() + "元");
                            tv_title.setText(bikeOrderVO.getName() + "");
                            // An empty or missing image path falls back to a bundled placeholder.
                            // Otherwise the path is appended to the image host base URL.
                            if (bikeOrderVO.getImageUrl() == null || bikeOrderVO.getImageUrl().equals("")) {
                                image_head.setImageResource(R.mipmap._information_74);
                            } else {
                                PicassoUtil.loadImage(OrderAcknowledgementActivity.this, image_head, GuewerHttpUtil.HTTP_IMAGE_URL + bikeOrderVO.getImageUrl());
                            }
                            tv_devicenum.setText(bikeOrderVO.getDeviceNo() + "");

                            // Battery, front fork and mileage are made visible only when
                            // non-empty. Otherwise they keep the visibility set in the layout.
                            if (bikeOrderVO.getBattery() != null && !bikeOrderVO.getBattery().equals("")) {
                                tv_battery.setText(bikeOrderVO.getBattery());
                                tv_battery.setVisibility(View.VISIBLE);
                            }

                            if (bikeOrderVO.getFrontfork() != null && !bikeOrderVO.getFrontfork().equals("")) {
                                tv_frontfork.setText(bikeOrderVO.getFrontfork());
                                tv_frontfork.setVisibility(View.VISIBLE);
                            }
                            if (bikeOrderVO.getMileage() != null && !bikeOrderVO.getMileage().equals("")) {
                                tv_mileage.setText(bikeOrderVO.getMileage());
                                tv_mileage.setVisibility(View.VISIBLE);
                            }
                        } else {
                            WinToast.toast(OrderAcknowledgementActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dismiss();
                    break;
                case 1:
                    String orderJson = (String) msg.obj;
                    Log.i("zzey", "addorder" + orderJson);
                    try {
                        JSONObject jsonObject = new JSONObject(orderJson);
                        if (jsonObject.getBoolean("success")) {
                            JSONObject result = jsonObject.getJSONObject("result");
                            // When the deposit is short, a dialog is shown and the success screen
                            // is opened with isyj "yes". Both branches then finish this screen.
                            if (result.getBoolean("isDepositNotEnough")) {
                                NewDialog.popDialog(OrderAcknowledgementActivity.this, "您的押金不足,请前去充值!");
                                startActivity(new Intent(OrderAcknowledgementActivity.this, SuccessCarRentalActivity.class).putExtra("id", storeId).putExtra("isyj", "yes"));
                            } else {
                                startActivity(new Intent(OrderAcknowledgementActivity.this, SuccessCarRentalActivity.class).putExtra("id", storeId));
                            }
                            finish();
                        } else {
                            // A failed order keeps this screen open and shows the server's msg, so
                            // the user can try again.
                            NewDialog.popDialog(OrderAcknowledgementActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    dismiss();
                    break;

                case 2:
                    String noticeJson = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(noticeJson);
                        if (jsonObject.getBoolean("success")) {
                            JSONObject result = jsonObject.getJSONObject("result");
                            String value = result.getString("configValue");
                            // configValue is Base64, and initData decodes it into the notice page.
                            initData(value);
                        } else {
                            WinToast.toast(OrderAcknowledgementActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Unlike cases 0 and 1, this reply does not call dismiss().
                    break;

                case 3:
                    String insuranceJson = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(insuranceJson);
                        if (jsonObject.getBoolean("success")) {
                            JSONObject result = jsonObject.getJSONObject("result");
                            String value = result.getString("configValue");
                            // The insurance fee arrives Base64-encoded in configValue. It is
                            // decoded with the default charset and prefixed with ￥.
                            tv_bf.setText("￥" + new String(Base64.decode(value, Base64.DEFAULT)));
                        } else {
                            WinToast.toast(OrderAcknowledgementActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };


}
