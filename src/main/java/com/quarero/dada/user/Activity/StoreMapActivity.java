/*
 * Shows a store's id, longitude and latitude from intent extras as plain text, one item per line,
 * without requesting anything from the server.
 */
package com.quarero.dada.user.Activity;

import android.os.Bundle;
import android.widget.TextView;

import com.quarero.dada.user.R;

/**
 * 门店位置（不绘制地图，显示坐标）
 */
public class StoreMapActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_map);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.title_store_map);
        ((TextView) findViewById(R.id.tv_address)).setText("门店编号：" + getIntent().getStringExtra("id")
                + "\n经度：" + getIntent().getStringExtra("longitude")
                + "\n纬度：" + getIntent().getStringExtra("latitude"));
    }
}
