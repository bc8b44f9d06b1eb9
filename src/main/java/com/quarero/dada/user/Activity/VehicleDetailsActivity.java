package com.quarero.dada.user.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quarero.dada.user.R;

/**车详情
 */
public class VehicleDetailsActivity extends BaseActivity implements View.OnClickListener {
    private Button mBtnCarImmediately;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_details);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.cars_details);

        initView();
        initData();
        initListener();
    }

    private void initView(){
        mBtnCarImmediately = (Button) findViewById(R.id.btn_car_immediately);
    }
    private void initData(){

    }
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
                Intent intent = new Intent(this,OrderAcknowledgementActivity.class).putExtra("id", getIntent().getStringExtra("id"));
                startActivity(intent);
                break;
        }
    }
}
