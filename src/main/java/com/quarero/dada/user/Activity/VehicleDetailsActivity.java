/*
 * Shows one bike's details and lets the user go on to order it. onCreate finds the views, then
 * asks the server for the bike named by the "id" extra. mHandler fills the image and text fields
 * from the reply's "result" object, or shows the reply's "msg" as a toast. The button passes the
 * same id on to OrderAcknowledgementActivity. show() runs before the request and dismiss() at the
 * end of the handler, so the loading indicator covers the whole wait.
 */
package com.quarero.dada.user.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.dada.user.R;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.GuewerHttpUtil;
import com.quarero.dada.user.utils.PicassoUtil;
import com.quarero.dada.user.utils.VollyUtilNormal;

import org.json.JSONException;
import org.json.JSONObject;

/**车详情
 */
public class VehicleDetailsActivity extends BaseActivity implements View.OnClickListener {
    private Button mBtnCarImmediately;
    private ImageView image_head;
    private TextView tv_title, tv_devicenum, tv_type, tv_battery, tv_mileage, tv_frontfork, tv_rent_price, tv_deposit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_details);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.cars_details);

        // initView must run first, because the handler and initListener both use the view fields
        // it fills in.
        initView();
        initData();
        initListener();
    }

    private void initView(){
        mBtnCarImmediately = (Button) findViewById(R.id.btn_car_immediately);
        image_head = (ImageView) findViewById(R.id.image_head);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_devicenum = (TextView) findViewById(R.id.tv_devicenum);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_battery = (TextView) findViewById(R.id.tv_battery);
        tv_mileage = (TextView) findViewById(R.id.tv_mileage);
        tv_frontfork = (TextView) findViewById(R.id.tv_frontfork);
        tv_rent_price = (TextView) findViewById(R.id.tv_rent_price);
        tv_deposit = (TextView) findViewById(R.id.tv_deposit);
    }
    private void initData(){
        // The loading indicator opened here is closed only by dismiss() at the end of mHandler,
        // which runs on success, on failure and after a parse error.
        show();
        new VollyUtilNormal(mHandler);
        // The bike id is the "id" extra as given; getStringExtra returns null when it is absent,
        // and the query then holds the text "null".
        VollyUtilNormal.VollyGet("api/Bike/GetBike?bikeId=" + getIntent().getStringExtra("id"), this, 0);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // msg.what is not checked, so every message reaching this handler is parsed as the
                // GetBike reply.
                JSONObject jsonObject = new JSONObject((String) msg.obj);
                if (jsonObject.getBoolean("success")) {
                    JSONObject object = jsonObject.getJSONObject("result");
                    // An empty imageUrl skips loading, so the image view keeps whatever the layout
                    // gave it; otherwise the relative path is put after HTTP_IMAGE_URL.
                    if (!object.getString("imageUrl").equals("")) {
                        PicassoUtil.loadImage(VehicleDetailsActivity.this, image_head, GuewerHttpUtil.HTTP_IMAGE_URL + object.getString("imageUrl"));
                    }
                    tv_title.setText(object.getString("name"));
                    tv_devicenum.setText(object.getString("deviceNo"));
                    tv_type.setText(object.getString("typeName"));
                    tv_battery.setText(object.getString("battery"));
                    tv_mileage.setText(object.getString("mileage"));
                    tv_frontfork.setText(object.getString("frontfork"));
                    // The price is shown as sent with the currency sign added, e.g. "5" becomes
                    // "5元".
                    tv_rent_price.setText(object.getString("rentPrice") + "元");
                    tv_deposit.setText(object.getString("deposit") + "元");
                } else {
                    WinToast.toast(VehicleDetailsActivity.this, jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dismiss();
        }
    };
    private void initListener(){
       mBtnCarImmediately.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_car_immediately:
                // The id this screen was opened with is passed on unchanged as the order screen's
                // "id" extra.
                Intent intent = new Intent(this,OrderAcknowledgementActivity.class).putExtra("id", getIntent().getStringExtra("id"));
                startActivity(intent);
                break;
        }
    }
}
