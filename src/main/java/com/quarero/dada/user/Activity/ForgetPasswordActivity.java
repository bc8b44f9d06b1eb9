/*
 * First step of the password reset: the user enters a phone number, gets a warning when it reaches
 * 11 characters and fails CheckPhone, and taps the button to request a verification code by GET.
 * On a successful reply the phone is passed to ForgetPassword2Activity and this screen finishes.
 * The button click calls show() and the handler calls dismiss() after every code-0 reply, whether
 * it succeeds, fails or cannot be parsed.
 */
package com.quarero.dada.user.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quarero.dada.user.R;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.CheckPhone;
import com.quarero.dada.user.utils.VollyUtilNormal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity {
    private Button forgot_pw_code;
    private EditText forgot_pw_phone;
    /**
     * The phone number is appended after "=" as the only query value.
     */
    private String url = "api/System/GetCode?mobile=";
    /**
     * Captured at click time, so the number passed to the next screen is the one the code was
     * requested for, even if the field is edited before the reply.
     */
    private String phone;
    private String textPhoneUrl = "/api/Users/TestPhone?phone=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.forget_pwd);
        initView();
    }

    private void initView() {
        forgot_pw_code = (Button) findViewById(R.id.forgot_pw_code);
        forgot_pw_phone = (EditText) findViewById(R.id.forgot_pw_phone);
        forgot_pw_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The check runs only at exactly 11 characters. Shorter or longer input gets no
                // warning, and a failed check only shows a toast: the button can still send the
                // number.
                if (forgot_pw_phone.length() == 11) {
                    // 检测手机号是否正确
                    boolean falg = CheckPhone.checkPhone(forgot_pw_phone.getText()
                            .toString());
                    if (!falg) {
                        WinToast.toast(ForgetPasswordActivity.this, "该号码不是手机号，请重新输入!");
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        forgot_pw_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Only emptiness is checked here; format is left to the watcher above and to the
               // server.
               if (forgot_pw_phone.getText().toString().isEmpty()){
                   WinToast.toast(ForgetPasswordActivity.this,"手机号不能为空");
               }else {
                   show();
                   phone = forgot_pw_phone.getText().toString();
                   new VollyUtilNormal(vHandler);
                   // Uri.encode keeps the number a single query value: "+86 138" becomes
                   // "%2B86%20138".
                   VollyUtilNormal.VollyGet(url + Uri.encode(phone), ForgetPasswordActivity.this, 0);
               }
            }
        });
    }

    private Handler vHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String data = (String) msg.obj;
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(data);
                        // getBoolean also accepts the strings "true" and "false"; a missing key or
                        // any other value throws, is reported and reaches dismiss().
                        boolean success = jsonObject.getBoolean("success");
                        if (!success) {
                            WinToast.toast(ForgetPasswordActivity.this, jsonObject.getString("msg"));
                        } else {
                            // The phone extra is required by the second step, which uses it as the
                            // request's mobile field; finish removes this screen from the back
                            // stack.
                            startActivity(new Intent(ForgetPasswordActivity.this, ForgetPassword2Activity.class).putExtra("phone", phone));
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        WinToast.toast(ForgetPasswordActivity.this, "网络错误...");
                    }
                    // Placed after the try/catch so it runs for success, a server failure and a
                    // parse error alike.
                    dismiss();
                    break;
            }
        }
    };
}
