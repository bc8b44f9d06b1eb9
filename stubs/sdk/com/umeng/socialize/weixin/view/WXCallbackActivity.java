// Stand-in for Umeng social's WeChat callback Activity: sharing is not rebuilt, so the callback
// screen closes as soon as it is created.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
