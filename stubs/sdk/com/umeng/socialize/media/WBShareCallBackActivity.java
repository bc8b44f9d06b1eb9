// Stand-in for Umeng social's Weibo share callback Activity: sharing is not rebuilt, so the callback
// screen closes as soon as it is created.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
