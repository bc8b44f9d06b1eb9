/*
 * Collects a new payment password twice, checks it locally, posts it to the server, and closes the
 * screen when the reply reports success. onClick runs its checks in a fixed order: network, first
 * field, second field, then equality. It stops at the first failure with a toast. Only when every
 * check passes does it open the progress indicator, hand mHandler to VollyUtil and post the
 * password with tag 0. mHandler's case 0 reads the JSON reply and dismisses the indicator whatever
 * the outcome.
 */
package com.quarero.dada.user.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quarero.dada.user.R;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.ActivityUtil;
import com.quarero.dada.user.utils.VollyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置支付密码界面
 */
public class SetPaymentPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEdPassword;
    private EditText mEdTwoPassword;
    private Button mBtnOk;
    /**
     * Endpoint path given to VollyPost; unlike the path in ShopDetailNewActivity it starts with a
     * slash.
     */
    private String url = "/api/Users/SetPayPassWord";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_payment_password);
        btnBack(R.id.ll_top_left);//返回
        topTitle(R.id.tv_top_title, R.string.payment_password_set);
        initView();
        initListener();
    }
    /**
     * 初始化控件
     */
    private void initView(){
        mEdPassword = (EditText) findViewById(R.id.ed_password);
        mEdTwoPassword = (EditText) findViewById(R.id.ed_two_password);
        mBtnOk = (Button) findViewById(R.id.btn_ok);
    }
    /**
     * 初始化监听器
     */
    private void initListener(){
      mBtnOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok://设置
                // Each check returns early, so one tap shows at most one toast; with both fields
                // empty, only the first-field message appears.
                if (!ActivityUtil.isNetWorkAvailable(this)) {
                    WinToast.toast(this, R.string.network_error_info);
                    return;
                }
                if (TextUtils.isEmpty(mEdPassword.getText().toString())) {
                    WinToast.toast(this, "密码不能为空...");
                    return;
                }
                if (TextUtils.isEmpty(mEdTwoPassword.getText().toString())) {
                    WinToast.toast(this, "确认密码不能为空...");
                    return;
                }
                // Runs only after both fields are known to be non-empty; "1234" against "12345"
                // gets the mismatch toast, and no length or format rule is applied.
                if (!mEdTwoPassword.getText().toString().equals(mEdPassword.getText().toString())) {//对比两次输入密码是否一致
                    WinToast.toast(this, "两次输入密码不一致，请重新输入!");
                    return;
                }
                // show() opens the progress indicator that only mHandler's case 0 closes, so the
                // request must answer through that handler.
                show();
                // The handler reaches VollyUtil through this constructor, because the static
                // VollyPost below takes no handler; it must come before the post.
                new VollyUtil(mHandler);
                Map<String, String> map = new HashMap<>();
                // code is sent as an empty string; only payPassword carries user input.
                map.put("code", "");
                map.put("payPassword", mEdPassword.getText().toString());
                // Tag 0 is the value mHandler's switch matches to handle this reply.
                VollyUtil.VollyPost(url, SetPaymentPasswordActivity.this, 0, map);
                break;

        }
    }
    /**
     * Created with the no-argument constructor during field setup, so it uses the main looper and
     * can touch views and show toasts.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 设置
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // If success is true the screen closes; otherwise the server's msg is
                        // shown and the user can retry. A non-JSON body or a missing key lands in
                        // the catch.
                        if (jsonObject.getBoolean("success")) {
                            WinToast.toast(SetPaymentPasswordActivity.this, "设置支付密码成功...");
                            SetPaymentPasswordActivity.this.finish();
                        } else {
                            WinToast.toast(SetPaymentPasswordActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        WinToast.toast(SetPaymentPasswordActivity.this, "网络错误...");
                    }
                    // Sits after the try, so the indicator closes after success, server failure
                    // and JSON errors alike.
                    dismiss();
                    break;
            }
        }
    };
}
