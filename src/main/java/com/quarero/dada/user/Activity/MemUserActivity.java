/*
 * Shows one server-configured text page, such as the agreement, help or contact page, chosen by
 * the "key" extra. The key sets the title and is sent to the config API. The reply's configValue
 * is Base64-decoded to HTML and loaded into the WebView, with the loading dialog covering the
 * request.
 */
package com.quarero.dada.user.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.webkit.WebView;

import com.quarero.dada.user.R;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.VollyUtilNormal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户协议、使用帮助、使用规则、联系我们、关于我们、租车须知（按 key 取配置页）
 */
public class MemUserActivity extends BaseActivity {

    private WebView vweb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mem_user);
        btnBack(R.id.ll_top_left);
        String key = getIntent().getStringExtra("key");
        // Keys are matched case-sensitively, with "Help" capitalised. An unknown key leaves the
        // title unset but still requests the config.
        if ("agreement".equals(key)) {
            topTitle(R.id.tv_top_title, R.string.title_user_agreement);
        } else if ("Help".equals(key)) {
            topTitle(R.id.tv_top_title, R.string.title_use_help);
        } else if ("rule".equals(key)) {
            topTitle(R.id.tv_top_title, R.string.title_use_rule);
        } else if ("contact".equals(key)) {
            topTitle(R.id.tv_top_title, R.string.title_contact_us);
        } else if ("about".equals(key)) {
            topTitle(R.id.tv_top_title, R.string.title_about_us);
        } else if ("notice".equals(key)) {
            topTitle(R.id.tv_top_title, R.string.title_rental_notice);
        }
        vweb = (WebView) findViewById(R.id.vweb);
        show();
        new VollyUtilNormal(mHandler);
        // The key goes into the query exactly as received, and what 0 is the code the handler
        // matches.
        VollyUtilNormal.VollyGet("api/System/GetConfig?key=" + key, this, 0);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.getBoolean("success")) {
                            String value = jsonObject.getJSONObject("result").getString("configValue");
                            // configValue 为 Base64 编码的 HTML
                            String html = new String(Base64.decode(value, Base64.DEFAULT));
                            vweb.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                        } else {
                            WinToast.toast(MemUserActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached after success, a server failure or a parse error, so the dialog
                    // closes in each of those cases.
                    dismiss();
                    break;
            }
        }
    };
}
