/*
 * Opens HomeActivity at once and finishes, setting no layout and leaving nothing of itself on the
 * back stack.
 */
package com.quarero.dada.user.Activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * 启动页：进入首页
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
