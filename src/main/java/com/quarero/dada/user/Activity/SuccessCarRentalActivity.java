/*
 * Confirmation screen shown after a booking, offering three follow-ups: topping up the deposit,
 * viewing orders, or opening the booked store's details with the store id received as "id".
 */
package com.quarero.dada.user.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quarero.dada.user.R;

/**
 * 预约成功
 */
public class SuccessCarRentalActivity extends BaseActivity implements View.OnClickListener {

    private String storeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_car_rental);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.title_success_car_rental);
        storeId = getIntent().getStringExtra("id");
        // isyj 为 "yes" 时押金不足，提示充值押金
        if ("yes".equals(getIntent().getStringExtra("isyj"))) {
            // Only "yes" reveals the deposit section, but the pay button's listener is set either
            // way.
            findViewById(R.id.ll_deposit).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.btn_pay).setOnClickListener(this);
        findViewById(R.id.btn_view_order).setOnClickListener(this);
        findViewById(R.id.btn_view_store).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay://充值押金
                startActivity(new Intent(this, DepositActivity.class));
                break;
            case R.id.btn_view_order://查看订单
                startActivity(new Intent(this, MyOrderActivity.class));
                // Only this exit finishes the screen, so Back from the orders list skips the
                // confirmation, while the other two buttons return to it.
                finish();
                break;
            case R.id.btn_view_store://门店详情
                startActivity(new Intent(this, ShopDetailNewActivity.class).putExtra("id", storeId));
                break;
        }
    }
}
