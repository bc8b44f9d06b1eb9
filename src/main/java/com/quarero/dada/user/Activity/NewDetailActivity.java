/*
 * Shows one message, fetched by the id passed in the intent. The onlineFlag extra decides where
 * back goes: when it is false, both the top-left button and the back key open SplashActivity and
 * finish this screen; when it is true, they simply finish. The reply handler picks a fixed title
 * from the message type and blanks the time and text when the server sends null.
 */
package com.quarero.dada.user.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.dada.user.R;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.ActivityUtil;
import com.quarero.dada.user.utils.VollyUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息详情
 */
public class NewDetailActivity extends BaseActivity {

    private TextView mTvTitle,
            mTvTime,
            mTvContent;

    private LinearLayout mLlTopLeft;

    private boolean onlineFlag;//推送标记

    private String id;

    private String url = "api/Users/GetUserMessage/";

    /**
     * Case 0 answers the VollyGet in initData, which passes 0.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 0:
                    String data = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.getBoolean("success")) {
                            JSONObject detail = jsonObject.getJSONObject("result");

                            // Type "0" gets the system-notice title, and any other value gets the
                            // maintenance-notice title.
                            if (detail.getString("type").equals("0")) {
                                mTvTitle.setText("系统通知");
                            } else {
                                mTvTitle.setText("维护通知");
                            }

                            // org.json's getString turns a JSON null into the text "null", so that
                            // text is shown as blank.
                            if (detail.getString("createdDate").equals("null")) {
                                mTvTime.setText("");
                            } else {
                                mTvTime.setText(detail.getString("createdDate"));
                            }

                            if (detail.getString("message").equals("null")) {
                                mTvContent.setText("");
                            } else {
                                mTvContent.setText(detail.getString("message"));
                            }
                        } else {
                            WinToast.toast(NewDetailActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs on every outcome and closes the dialog opened by show() in initData.
                    dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_detail);
        topTitle(R.id.tv_top_title, R.string.message_detail);

        id = getIntent().getStringExtra("id");
        // Defaults to false when the extra is absent, so back then goes through SplashActivity.
        // NewsActivity passes true.
        onlineFlag = getIntent().getBooleanExtra("onlineFlag", false);

        initView();
        initData();

    }

    private void initView() {
        mLlTopLeft = (LinearLayout) findViewById(R.id.ll_top_left);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvContent = (TextView) findViewById(R.id.tv_content);

        // The top-left button gets its own listener, instead of btnBack, so it can follow the same
        // onlineFlag rule as the back key.
        mLlTopLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!onlineFlag) {
                    Intent intent = new Intent(NewDetailActivity.this, SplashActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
            }
        });
    }


    private void initData() {
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            show();
            VollyUtil vollyUtil = new VollyUtil(mHandler);
            // If the "id" extra is absent, id is null and string concatenation appends the text
            // "null".
            vollyUtil.VollyGet(url + id, this, 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!onlineFlag) {
                Intent intent = new Intent(this, SplashActivity.class);
                startActivity(intent);
                finish();
            }
        }
        // The event still reaches super, and the default back handling also finishes this
        // activity.
        return super.onKeyDown(keyCode, event);
    }
}
