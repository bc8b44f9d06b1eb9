/*
 * Shows one rental order fetched from the server and lets the user cancel or delete it. onCreate
 * reads the order id from the launching intent, binds the views and sends a GET request whose
 * reply reaches mHandler as case 0. That case fills the views, keeps the store's id and
 * coordinates for the map screen, and sets the action button's label from the order status. A tap
 * on the button then sends a cancel POST (case 1) or a delete request (case 2), chosen by that
 * label. On success the screen sets result code 1 or 2 and finishes.
 */
package com.quarero.dada.user.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarero.dada.user.R;
import com.quarero.dada.user.adapter.ShopGridViewAdapter;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.ActivityUtil;
import com.quarero.dada.user.utils.AppContext;
import com.quarero.dada.user.utils.DistanceUtil;
import com.quarero.dada.user.utils.VollyUtil;
import com.quarero.dada.user.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情 Activity
 */

public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvAddress;
    private TextView mTvDistance;
    private TextView mTvVehicleType;
    private TextView mTvVehicleSize;
    private TextView mTvVehicleColor;
    private TextView mTvDeposit;
    private TextView mTvRent;
    private TextView mTvReturnTime;
    private TextView mTvRemarks;
    private RelativeLayout mRlAddress;
    private TextView mTvCarRentalTime;
    private TextView mTvReturnCarTime;
    private TextView mTvTotalOrderAmount;
    private TextView mTvOrderStatus;
    private Button mBtnViewVehicle;
    private TextView mTvTitle;
    private List<String> imageList;
    private MyGridView mGridView;
    private String storeName;
    private String longitude;
    private String latitude;
    private String storeId;
    private String productId;
    private ShopGridViewAdapter shopGridViewAdapter;
    private VollyUtil vollyUtil;
    /**
     * Path only. initData appends oid to it, so if the "id" extra is absent the query ends in the
     * text null.
     */
    private String url = "/api/Orders/GetUserOrder?oid=";
    private String oid;
    private String orderId;
    private String orderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.order_details);
        // The detail, cancel and delete requests all use this order id. It is read once here and
        // never changed.
        oid = getIntent().getStringExtra("id");
        // initView must run before any reply reaches mHandler, since case 0 writes straight into
        // the view fields that initView fills.
        initView();
        initData();
        initListener();
    }

    /**
     * 加载布局
     */
    private void initView() {

        mRlAddress = (RelativeLayout) findViewById(R.id.rl_address);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvAddress = (TextView) findViewById(R.id.tv_address);
        mTvDistance = (TextView) findViewById(R.id.tv_distance);
        mGridView = (MyGridView) findViewById(R.id.grid_view);
        mTvVehicleType = (TextView) findViewById(R.id.tv_vehicle_type);
        mTvVehicleSize = (TextView) findViewById(R.id.tv_vehicle_size);
        mTvVehicleColor = (TextView) findViewById(R.id.tv_vehicle_color);
        mTvDeposit = (TextView) findViewById(R.id.tv_deposit);
        mTvRent = (TextView) findViewById(R.id.tv_rent);
        mTvReturnTime = (TextView) findViewById(R.id.tv_return_time);
        mTvRemarks = (TextView) findViewById(R.id.tv_remarks);
        mTvCarRentalTime = (TextView) findViewById(R.id.tv_car_rental_time);
        mTvReturnCarTime = (TextView) findViewById(R.id.tv_return_car_time);
        mTvTotalOrderAmount = (TextView) findViewById(R.id.tv_total_order_amount);
        mTvOrderStatus = (TextView) findViewById(R.id.tv_order_status);
        mBtnViewVehicle = (Button) findViewById(R.id.btn_view_vehicle);
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // When offline, only a toast is shown and no request is sent, so the views keep their
        // layout values.
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            show();
            // show() here is matched by the dismiss() that ends case 0 of mHandler.
            vollyUtil = new VollyUtil(mHandler);
            vollyUtil.VollyGet(url + oid, this, 0);
        }
    }

    /**
     * 监听
     */
    private void initListener() {

        mRlAddress.setOnClickListener(this);
        mBtnViewVehicle.setOnClickListener(this);
    }

    /**
     * 控件点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_address:
                // storeId, longitude and latitude come from the detail reply. If the row is tapped
                // before that reply arrives, the map screen receives null extras.
                Intent intent = new Intent(this, StoreMapActivity.class);
                intent.putExtra("id", storeId);
                intent.putExtra("longitude", longitude);
                intent.putExtra("latitude", latitude);
                startActivity(intent);
                break;
            case R.id.btn_view_vehicle:

                // The button's label doubles as the order state: these literals must stay
                // identical to the ones set for statuses 0, 3 and 4 in the handler. Until the
                // details load, the label has neither value and a tap sends nothing.
                if (mBtnViewVehicle.getText().equals("取消订单")) {
                    // Each tap builds a new VollyUtil bound to the same handler, replacing the one
                    // made in initData.
                    show();
                    vollyUtil = new VollyUtil(mHandler);
                    Map<String, String> map = new HashMap<>();
                    // The body map is empty because the order id travels in the query string.
                    // Request code 1 sends the reply to the cancel branch of mHandler.
                    vollyUtil.VollyPost("/api/Orders/CancelUserOrder?oid=" + oid, this, 1, map);
                } else if (mBtnViewVehicle.getText().equals("删除订单")) {
                    show();
                    vollyUtil = new VollyUtil(mHandler);
                    Map<String, String> map = new HashMap<>();
                    // Request code 2 sends the reply to the delete branch, which sets a different
                    // result code from cancel.
                    vollyUtil.VollyDelete("/api/Orders/DeleteUserOrder?oid=" + oid, this, 2, map);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Because it uses the no-argument Handler constructor during field initialisation on the main
     * thread, it is bound to the main looper, so handleMessage may update views directly. msg.obj
     * is cast to String and parsed as the JSON reply body.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what carries the request code given to VollyGet, VollyPost or VollyDelete: 0
            // loads, 1 cancels, 2 deletes, and any other value is ignored.
            switch (msg.what) {
                case 0:
                    String response = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // When the success flag is false, the server's msg text is shown as a
                        // toast and no view is filled.
                        if (jsonObject.getBoolean("success")) {
                            // Every value is read with getString, which throws JSONException when
                            // a key is absent. The catch then skips all remaining fields, so the
                            // screen is left partly filled, and dismiss() still runs.
                            JSONObject result = jsonObject.getJSONObject("result");
                            orderId = result.getString("orderId");
                            orderNo = result.getString("orderNo");
                            storeId = result.getString("storeId");
                            storeName = result.getString("storeName");
                            mTvAddress.setText(result.getString("storeAddress"));
                            JSONArray jsonArray = result.getJSONArray("images");
                            imageList = new ArrayList<String>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                imageList.add(jsonArray.get(i).toString());
                            }
                            // If the images array is empty, no adapter is set and the grid stays
                            // as the layout left it.
                            if (imageList.size() > 0) {
                                shopGridViewAdapter = new ShopGridViewAdapter(OrderDetailsActivity.this, imageList);
                                mGridView.setAdapter(shopGridViewAdapter);
                            }
                            longitude = result.getString("longitude");
                            latitude = result.getString("latitude");
                            // The user's position comes from shared preferences and defaults to
                            // empty strings when none was stored.
                            String usLongitude = AppContext.getInstance().getSharedPreferences().getString("LONGITUDE", "");
                            String usLatitude = AppContext.getInstance().getSharedPreferences().getString("LATITUDE", "");
                            double dis = DistanceUtil.getDistance(usLongitude, usLatitude, longitude, latitude);
                            // The comparison is strict. A distance of 2500.0 is divided to 2.5 and
                            // shown as 2.5 with the 千米 suffix. Exactly 1000.0 is not divided and
                            // shows as 1000.0 with the 米 suffix, because a double keeps its
                            // decimal part when concatenated.
                            if (dis > 1000) {
                                dis = dis / 1000;
                                mTvDistance.setText(dis + "千米");
                            } else {
                                mTvDistance.setText(dis + "米");
                            }

                            productId = result.getString("productId");
                            mTvTitle.setText(result.getString("productName"));
                            mTvVehicleType.setText(result.getString("typeName"));
                            mTvVehicleSize.setText(result.getString("size"));
                            mTvVehicleColor.setText(result.getString("color"));
                            mTvRent.setText(result.getString("rentPrice"));
                            mTvDeposit.setText(result.getString("deposit"));
                            mTvTotalOrderAmount.setText(result.getString("amount"));
                            // org.json's getString returns a JSON null as the text null, so both
                            // that and an empty string blank the field instead of printing it.
                            if (result.getString("startTime").equals("") || result.getString("startTime").equals("null")) {
                                mTvCarRentalTime.setText("");
                            } else {
                                mTvCarRentalTime.setText(result.getString("startTime"));
                            }
                            if (result.getString("endTime").equals("") || result.getString("endTime").equals("null")) {
                                mTvReturnCarTime.setText("");
                            } else {
                                mTvReturnCarTime.setText(result.getString("endTime"));
                            }
                            mTvReturnTime.setText(result.getString("planReturnDate"));
                            String status = result.getString("status");
                            // Statuses 0 to 4 are mapped as in MyOrderAdapter. Any other value leaves
                            // the status text and button label as the layout set them. Statuses 1
                            // and 2 hide the button, so an order in progress or unpaid cannot be
                            // cancelled or deleted from here.
                            if (status.equals("0")) {
                                mTvOrderStatus.setText("待确认");
                                mBtnViewVehicle.setText("取消订单");
                            } else if (status.equals("1")) {
                                mTvOrderStatus.setText("进行中");
                                mBtnViewVehicle.setVisibility(View.GONE);
                            } else if (status.equals("2")) {
                                mTvOrderStatus.setText("待付款");
                                mBtnViewVehicle.setVisibility(View.GONE);
                            } else if (status.equals("3")) {
                                mTvOrderStatus.setText("取消");
                                mBtnViewVehicle.setText("删除订单");
                            } else if (status.equals("4")) {
                                mTvOrderStatus.setText("完成");
                                mBtnViewVehicle.setText("删除订单");
                            }
                            mTvRemarks.setText(result.getString("remark"));
                        } else {
                            WinToast.toast(OrderDetailsActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This runs after success, server failure and parse errors alike, ending the
                    // show() started in initData.
                    dismiss();
                    break;
                case 1:
                    String response1 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(response1);
                        // Result code 1 here, and 2 in the delete branch, let the launching screen
                        // tell a cancelled order from a deleted one.
                        if (jsonObject.getBoolean("success")) {
                            Intent intent = new Intent();
                            intent.setClass(OrderDetailsActivity.this, MyOrderActivity.class);
                            OrderDetailsActivity.this.setResult(1, intent);
                            dismiss();
                            finish();
                        } else {
                            // On failure the screen stays open, and the button keeps its label so
                            // the same action can be tried again.
                            WinToast.toast(OrderDetailsActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dismiss();
                    break;
                case 2:
                    String response2 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(response2);
                        if (jsonObject.getBoolean("success")) {
                            Intent intent = new Intent();
                            intent.setClass(OrderDetailsActivity.this, MyOrderActivity.class);
                            OrderDetailsActivity.this.setResult(2, intent);
                            dismiss();
                            finish();
                        } else {
                            WinToast.toast(OrderDetailsActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // As in the other branches, this ends the show() started when the button was
                    // tapped, whatever the reply held.
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };
}
