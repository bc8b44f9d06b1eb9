/*
 * Shows one rental order, works out its running rental price and lets the user pay it from the
 * account balance, through WXPayEntryActivity or through the Alipay class. onCreate reads the
 * order id from the intent, binds the views, then getData sends two GET requests. Their responses
 * arrive on moreHandler, keyed by message what: 0 for the order, 1 for the user's info and 2 for
 * the balance-pay POST that the confirm button sends. Handling response 0 fills orderNum and
 * amount, which the Alipay branch of the confirm button reads, so both stay null until that
 * response is handled.
 */
package com.quarero.dada.user.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quarero.dada.user.R;
import com.quarero.dada.user.alipay.Alipay;
import com.quarero.dada.user.bean.OrderMessageVO;
import com.quarero.dada.user.bean.UserDetail;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.AppContext;
import com.quarero.dada.user.utils.FastJsonUtil;
import com.quarero.dada.user.utils.GuewerHttpUtil;
import com.quarero.dada.user.utils.PicassoUtil;
import com.quarero.dada.user.utils.TimeUtil;
import com.quarero.dada.user.utils.VollyUtil;
import com.quarero.dada.user.view.RoundImageView5;
import com.quarero.dada.user.wxapi.WXPayEntryActivity;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderActivity extends BaseActivity {

    private CheckBox balance_pay;
    private CheckBox weichat_pay;
    private CheckBox zhifubao_pay;
    private Button btn_confirm;
    private TextView tv_price;
    private TextView tv_rental_time;
    private TextView tv_current_time;
    private TextView tv_bf;
    private TextView tv_orderprice;
    private TextView tv_color;
    private TextView tv_size;
    private TextView tv_battery;
    private TextView tv_frontfork;
    private TextView tv_mileage;
    private TextView tv_devicenum;
    private TextView tv_title;
    private RoundImageView5 image_head;
    /**
     * Order id taken from the intent extra "id"; it is put into the order query, the balance-pay
     * URL and the extras passed to WXPayEntryActivity.
     */
    private String oid;
    private TextView tv_account;
    private UserDetail userDetail;

    /**
     * Set only when the order response succeeds; used as the Alipay order number and in the
     * payment subject.
     */
    private String orderNum;
    private String amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_order);
        // If the extra is absent, oid is null and string concatenation puts the text "null" into
        // the request URLs.
        oid = getIntent().getStringExtra("id");
        btnBack( R.id.ll_top_left);
        topTitle( R.id.tv_top_title,R.string.order_detail);
        initView();
        getData();
    }

    /**
     * Calls show() once for two requests, while each of cases 0 and 1 calls dismiss().
     */
    private void getData() {
        show();
        // VollyUtil is built with moreHandler before the static calls. The last argument of each
        // call (0, 1, or 2 for the POST) is the message what that moreHandler switches on.
        new VollyUtil(moreHandler);
        VollyUtil.VollyGet("api/Orders/GetUserOrder?" + "oid=" + oid, PayOrderActivity.this, 0);
        // The user id is read from shared preferences with an empty default, so a missing id
        // leaves the URL ending in a slash.
        VollyUtil.VollyGet("api/Users/GetUserInfo/" + AppContext.getInstance().getSharedPreferences().getString("userId", ""), PayOrderActivity.this, 1);
    }



    /**
     * Runs every response on the main thread. Each case parses msg.obj as a JSON string, acts only
     * when "success" is true, shows the server's "msg" otherwise, and calls dismiss() in all
     * cases, including after a JSONException.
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
                        // getString throws JSONException on any missing key below, which skips the
                        // rest of the rendering and goes straight to dismiss().
                        if (jsonObject.getBoolean("success")) {
                            JSONObject object = jsonObject.getJSONObject("result");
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

                            orderNum = orderMessageVO.getOrderNo();
                            amount = orderMessageVO.getAmount();
                            tv_title.setText("" + orderMessageVO.getProductName());
                            //显示图片
                            if (orderMessageVO.getImageUrl() == null || orderMessageVO.getImageUrl().equals("")) {
                                image_head.setImageResource(R.mipmap._information_74);
                            } else {
                                PicassoUtil.loadImage(PayOrderActivity.this, image_head, GuewerHttpUtil.HTTP_IMAGE_URL + orderMessageVO.getImageUrl());
                            }

                            tv_devicenum.setText("" + orderMessageVO.getDeviceNo());
                            // The battery, fork, mileage, colour and size views change only when a
                            // value is present; empty values leave each view's default visibility
                            // unchanged.
                            if (orderMessageVO.getBattery() != null && !orderMessageVO.getBattery().equals("")){
                                tv_battery.setText(orderMessageVO.getBattery());
                                tv_battery.setVisibility(View.VISIBLE);
                            }
                            if (orderMessageVO.getFrontfork() != null && !orderMessageVO.getFrontfork().equals("")){
                                tv_frontfork.setText(orderMessageVO.getFrontfork());
                                tv_frontfork.setVisibility(View.VISIBLE);
                            }
                            if (orderMessageVO.getMileage() != null && !orderMessageVO.getMileage().equals("")){
                                tv_mileage.setText(orderMessageVO.getMileage());
                                tv_mileage.setVisibility(View.VISIBLE);
                            }
                            if (orderMessageVO.getColor() != null && !orderMessageVO.getColor().equals("")){
                                tv_color.setText(orderMessageVO.getColor());
                                tv_color.setVisibility(View.VISIBLE);
                            }
                            if (orderMessageVO.getSize() != null && !orderMessageVO.getSize().equals("")){
                                tv_size.setText(orderMessageVO.getSize());
                                tv_size.setVisibility(View.VISIBLE);
                            }
                            // Also rejects the literal text "null", which a JSON null can turn
                            // into when read as a string. Without a start time, no price is
                            // computed and the rental-time field shows a pending message.
                            if (orderMessageVO.getStartTime() != null && !orderMessageVO.getStartTime().equals("") && !orderMessageVO.getStartTime().equals("null")) {

                                // Parses in the device's default time zone, so the elapsed time
                                // compares start times as local wall-clock times with the current
                                // instant.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                try {
                                    Log.i("zzey", "date==>" + sdf.parse(orderMessageVO.getStartTime()).getTime());
                                    Log.i("zzey", "now==>" + new Date().getTime());
                                    // Elapsed time from the start to now, used for orders whose
                                    // status is neither "2" nor "4".
                                    long differMillis = new Date().getTime() - sdf.parse(orderMessageVO.getStartTime()).getTime();
                                    String minute = TimeUtil.getMinute(differMillis);
                                    Log.i("zzey","minute==>"+minute);
                                    DecimalFormat df = new DecimalFormat("#.##");
                                    // Bills in started quarter-hours at a quarter of rentPrice
                                    // each. For example, rentPrice "20" and 37 minutes gives 37/15
                                    // = 2, plus 1 = 3, times 5 = 15, shown as "￥15". Integer
                                    // division makes 0 to 14 minutes count as one quarter.
                                    double price = (Integer.parseInt(minute)/15 +1)*(Double.parseDouble(orderMessageVO.getRentPrice())/4);
                                    // For status "4" or "2", the duration is fixed from startTime
                                    // to endTime rather than to now, so the price and duration
                                    // stop growing.
                                    if (orderMessageVO.getStatus().equals("4") || orderMessageVO.getStatus().equals("2")){
                                        long rentedMillis = sdf.parse(orderMessageVO.getEndTime()).getTime() - sdf.parse(orderMessageVO.getStartTime()).getTime();
                                        String rentedMinute = TimeUtil.getMinute(rentedMillis);
                                        // Same quarter-hour formula as above, applied to the
                                        // closed interval.
                                        double p = (Integer.parseInt(rentedMinute)/15 +1)*(Double.parseDouble(orderMessageVO.getRentPrice())/4);
                                        // A zero-minute rental shows ￥0 instead of the one-quarter
                                        // charge the formula would give.
                                        if (Integer.parseInt(rentedMinute) == 0){
                                            tv_price.setText("￥0");
                                        }else {
                                            tv_price.setText("￥"+df.format(p));
                                        }
                                        tv_rental_time.setText(orderMessageVO.getStartTime());
                                        // The second time field shows the rented duration here,
                                        // and the time since start in the other branch.
                                        tv_current_time.setText(TimeUtil.formatTime(rentedMillis));

                                    }else {
                                        // As in the closed case, zero elapsed minutes shows ￥0;
                                        // otherwise the running price is formatted with at most
                                        // two decimals by "#.##".
                                        if (Integer.parseInt(minute) == 0){
                                            tv_price.setText("￥0");
                                        }else {
                                            tv_price.setText("￥"+df.format(price));
                                        }
                                        tv_rental_time.setText(orderMessageVO.getStartTime());
                                        tv_current_time.setText(TimeUtil.formatTime(differMillis));
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                tv_rental_time.setText("订单待确认");
                            }
                            // Insurance and total amount are shown exactly as the server sent
                            // them, without the local price formula.
                            tv_bf.setText("￥" + orderMessageVO.getInsurance());
                            tv_orderprice.setText("￥" + orderMessageVO.getAmount());
                        } else {
                            WinToast.toast(PayOrderActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dismiss();
                    break;
                case 1:
                    String result = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getBoolean("success")) {
                            // The whole response is mapped into UserDetail, and only the account
                            // balance from its result is displayed.
                            userDetail = FastJsonUtil.getFastJson(result, UserDetail.class);
                            tv_account.setText("账户余额" + userDetail.result.account);
                        } else {
                            WinToast.toast(PayOrderActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dismiss();
                    break;
                // Reply to the balance-pay POST: on success the activity closes after the toast,
                // on failure it stays open so another method can be chosen.
                case 2:
                    String string = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        if (jsonObject.getBoolean("success")) {
                            WinToast.toast(PayOrderActivity.this, "支付成功!");
                            finish();
                        } else {
                            WinToast.toast(PayOrderActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Binds every view, wires the payment choice boxes, and attaches the confirm action, which
     * depends on fields set by the order response.
     */
    private void initView() {
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_rental_time = (TextView) findViewById(R.id.tv_rental_time);
        tv_current_time = (TextView) findViewById(R.id.tv_current_time);
        tv_bf = (TextView) findViewById(R.id.tv_bf);
        tv_orderprice = (TextView) findViewById(R.id.tv_orderprice);

        tv_color = (TextView) findViewById(R.id.tv_color);
        tv_size = (TextView) findViewById(R.id.tv_size);
        tv_battery = (TextView) findViewById(R.id.tv_battery);
        tv_frontfork = (TextView) findViewById(R.id.tv_frontfork);
        tv_mileage = (TextView) findViewById(R.id.tv_mileage);
        tv_devicenum = (TextView) findViewById(R.id.tv_devicenum);
        tv_title = (TextView) findViewById(R.id.tv_title);
        image_head = (RoundImageView5) findViewById(R.id.image_head);

        tv_account = (TextView) findViewById(R.id.tv_account);

        balance_pay = (CheckBox) findViewById(R.id.balance_pay);
        weichat_pay = (CheckBox) findViewById(R.id.weichat_pay);
        zhifubao_pay = (CheckBox) findViewById(R.id.zhifubao_pay);

        // The three boxes act as one choice. Checking one unchecks the other two. The resulting
        // unchecked callbacks get b false and do nothing, so the listeners do not loop. Nothing
        // stops all three from being unchecked.
        balance_pay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    weichat_pay.setChecked(false);
                    zhifubao_pay.setChecked(false);
                }
            }
        });
        weichat_pay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    balance_pay.setChecked(false);
                    zhifubao_pay.setChecked(false);
                }
            }
        });
        zhifubao_pay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    balance_pay.setChecked(false);
                    weichat_pay.setChecked(false);
                }
            }
        });

        // Chooses the payment path from the checked box. The tests run in order, so balance wins,
        // then WXPayEntryActivity, and the final else runs even when no box is checked.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (balance_pay.isChecked()) {
                    show();
                    // The map stays empty; the order is identified only by oid in the query
                    // string.
                    Map<String, String> map = new HashMap<String, String>();
                    new VollyUtil(moreHandler);
                    // The reply comes back as what 2, handled in case 2 of moreHandler.
                    VollyUtil.VollyPost("api/Orders/AccountPay?oid=" + oid, PayOrderActivity.this, 2, map);
                } else if (weichat_pay.isChecked()) {
                    Log.i("zzey", "paywxoid==>" + oid);
                    // Passes the order id and a "mark" of "2" to WXPayEntryActivity, then closes
                    // this screen without waiting for a result.
                    startActivity(new Intent(PayOrderActivity.this, WXPayEntryActivity.class).putExtra("id", oid).putExtra("mark", "2"));
                    finish();
                } else {
                    // Uses orderNum and amount from the order response, so both are null if that
                    // response has not been handled yet. The subject is the order-payment label
                    // followed by the order number.
                    new Alipay(orderNum, PayOrderActivity.this, btn_confirm).pay("订单支付" + orderNum, "订单支付", amount);
                }
            }
        });

    }
}
