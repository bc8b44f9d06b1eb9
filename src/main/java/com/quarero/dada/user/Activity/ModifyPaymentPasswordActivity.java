/*
 * Lets the user set a new payment password after entering a verification code requested for the
 * phone number saved under APP_USER_PHONE. Tapping the code text sends a GET. A reply not marked
 * as refused starts a 60-second TimeCount that keeps the text unclickable. Tapping OK checks the
 * three fields, then posts code and payPassword, and a successful reply closes the screen. Both
 * requests are read in mHandler, told apart by msg.what, and each reply closes the progress opened
 * by show().
 */
package com.quarero.dada.user.Activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quarero.dada.user.R;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.ActivityUtil;
import com.quarero.dada.user.utils.AppContext;
import com.quarero.dada.user.utils.VollyUtil;
import com.quarero.dada.user.utils.VollyUtilNormal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改支付密码页
 */
public class ModifyPaymentPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEdVerificationCode;
    private TextView mTvVerificationCode;
    private EditText mEdPassword;
    private EditText mEdTwoPassword;
    private Button mBtnOk;
    /**
     * Created once in onCreate and started only when a code request is accepted, so this one
     * instance serves every retry.
     */
    private TimeCount time;

    private String url = "/api/Users/SetPayPassWord";
    /**
     * Ends with the query key, so the stored phone number is appended straight after it.
     */
    private String codeUrl = "api/System/GetCode?mobile=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_payment_password);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.modify_payment_password);
        // 60,000 ms counted in 1,000 ms steps gives about 60 ticks before onFinish makes the code
        // text clickable again.
        time = new TimeCount(60000, 1000);
        initView();
        initListener();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mEdVerificationCode = (EditText) findViewById(R.id.ed_verification_code);
        mTvVerificationCode = (TextView) findViewById(R.id.tv_verification_code);
        mEdPassword = (EditText) findViewById(R.id.ed_password);
        mEdTwoPassword = (EditText) findViewById(R.id.ed_two_password);
        mBtnOk = (Button) findViewById(R.id.btn_ok);
    }

    /**
     * 初始化监听事件
     */
    private void initListener() {
        mBtnOk.setOnClickListener(this);
        mTvVerificationCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // Checks run in order and stop at the first failure, so only one toast appears:
                // empty code, then empty password, then empty confirmation, then a mismatch.
                if (ActivityUtil.isNetWorkAvailable(this)) {
                    if (TextUtils.isEmpty(mEdVerificationCode.getText().toString())) {
                        WinToast.toast(this, "请输入验证码...");
                    } else if (TextUtils.isEmpty(mEdPassword.getText().toString())) {
                        WinToast.toast(this, "密码不能为空...");
                    } else if (TextUtils.isEmpty(mEdTwoPassword.getText().toString())) {
                        WinToast.toast(this, "确认密码不能为空...");
                    } else if (!mEdTwoPassword.getText().toString().equals(
                            mEdPassword.getText().toString())) {
                        // Reached only when both password fields are filled but differ; equals
                        // compares exactly, so a trailing space makes them unequal.
                        WinToast.toast(this, "两次输入密码不一致，请重新输入!");
                    } else {
                        // The progress opened here is closed by dismiss() in mHandler once the
                        // reply is read, even when the reply is not valid JSON.
                        show();
                        // The helper is constructed with mHandler just before the static call; the
                        // instance is not kept, and the reply is read in mHandler.
                        new VollyUtil(mHandler);
                        Map<String, String> map = new HashMap<>();
                        map.put("code", mEdVerificationCode.getText().toString());
                        map.put("payPassword", mEdPassword.getText().toString());
                        // Request code 1 selects the mHandler case that reads the set-password
                        // reply.
                        VollyUtil.VollyPost(url, this, 1, map);
                    }
                } else {
                    WinToast.toast(this, R.string.network_error_info);
                }
                break;
            case R.id.tv_verification_code:
                if (ActivityUtil.isNetWorkAvailable(this)) {
                    show();
                    new VollyUtilNormal(mHandler);
                    // Request code 0 selects the verification-code case in mHandler; the number
                    // comes from app-wide shared preferences, not from a field on this screen.
                    VollyUtilNormal.VollyGet(codeUrl + AppContext.getInstance().getSharedPreferences().getString("APP_USER_PHONE", ""), this, 0);
                } else {
                    WinToast.toast(this, R.string.network_error_info);
                }
                break;
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what carries the request code passed with each call: 0 for the code request and
            // 1 for the password change. Other values are ignored.
            switch (msg.what) {
                case 0:
                    String data = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // success is read as text here, so only the exact string false counts as a
                        // refusal. Any other value is treated as sent and starts the countdown.
                        if (jsonObject.getString("success").equals("false")) {
                            WinToast.toast(ModifyPaymentPasswordActivity.this, jsonObject.getString("msg"));
                        } else {
                            WinToast.toast(ModifyPaymentPasswordActivity.this, "消息已发送！请注意查收");
                            // The countdown starts only for a sent code, so a refused request
                            // leaves the text clickable for an immediate retry.
                            time.start();
                        }
                    } catch (JSONException e) {
                        // Unparseable JSON or a missing key is only logged, with no toast, but
                        // dismiss() below still runs.
                        e.printStackTrace();
                    }
                    dismiss();
                    break;
                case 1:
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // Here success must be a JSON boolean or the text true or false. Anything
                        // else throws JSONException, which is only logged.
                        if (jsonObject.getBoolean("success")) {
                            WinToast.toast(ModifyPaymentPasswordActivity.this, "修改支付密码成功...");
                            finish();
                        } else {
                            WinToast.toast(ModifyPaymentPasswordActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown would otherwise go on updating this closed screen.
        time.cancel();
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Set on every tick, so the text stays unclickable through the whole countdown; only
            // onFinish turns it back on.
            mTvVerificationCode.setClickable(false);
            // Seconds are floored by integer division, and exactly 60000 ms shows 60. Otherwise one
            // is added, as each tick comes a little before the whole second: 59,990 ms shows 60 and
            // 30,900 ms shows 31.
            if (millisUntilFinished / 1000 == 60) {
                mTvVerificationCode.setText(millisUntilFinished / 1000 + "可重新发送");
            } else {
                mTvVerificationCode.setText(millisUntilFinished / 1000 + 1 + "可重新发送");
            }
        }

        @Override
        public void onFinish() {
            // A tap on this label requests a new code, and if it is sent the same timer starts
            // over from 60 seconds.
            mTvVerificationCode.setText("重新获取");
            mTvVerificationCode.setClickable(true);
        }
    }
}
