/*
 * Loads one promotional activity by the "id" extra and shows its title and HTML content. The
 * loading dialog from BaseActivity is shown before the request and dismissed once the reply is
 * handled.
 */
package com.quarero.dada.user.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.TextView;

import com.quarero.dada.user.R;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.VollyUtilNormal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情
 */
public class ActivityDetailsActivity extends BaseActivity {

    private TextView tv_title;
    private WebView vweb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_details);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.title_activity_details);
        tv_title = (TextView) findViewById(R.id.tv_title);
        vweb = (WebView) findViewById(R.id.vweb);
        show();
        new VollyUtilNormal(mHandler);
        // The reply comes back on mHandler with what 0, the only code that handler acts on.
        VollyUtilNormal.VollyGet("api/System/GetActivity?id=" + getIntent().getStringExtra("id"), this, 0);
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
                            JSONObject object = jsonObject.getJSONObject("result");
                            tv_title.setText(object.getString("title"));
                            // A null base URL loads the content as standalone HTML, so relative
                            // links and images inside it have no page address to resolve against.
                            vweb.loadDataWithBaseURL(null, object.getString("content"), "text/html", "utf-8", null);
                        } else {
                            WinToast.toast(ActivityDetailsActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Dismissal runs after the success branch, the failure toast and a parse error
                    // alike, so the dialog does not stay up once a what-0 reply has arrived.
                    dismiss();
                    break;
            }
        }
    };
}
