/*
 * Shows a web page inside the app: the layout's WebView gets JavaScript turned on and loads the
 * address passed in the launching Intent's "url" extra, under a top bar with a title and a back
 * control.
 */
package com.quarero.dada.user.Activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarero.dada.user.R;

/**
 * 网页（广告链接）
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.title_web);
        WebView vweb = (WebView) findViewById(R.id.vweb);
        vweb.getSettings().setJavaScriptEnabled(true);
        // 页面内的链接仍在本界面打开
        vweb.setWebViewClient(new WebViewClient());
        // With no "url" extra in the Intent, getStringExtra returns null, and that null is what
        // loadUrl receives.
        vweb.loadUrl(getIntent().getStringExtra("url"));
    }
}
