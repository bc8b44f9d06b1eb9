/*
 * Second step of the password reset: shows the phone number handed over by the first step,
 * requires a verification code and a new password, and posts both with the number to the reset
 * endpoint. The reply comes back to FPHandler on the main thread, which shows the server's message
 * on failure or a success toast and closes the screen.
 */
package com.quarero.dada.user.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quarero.dada.user.R;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.VollyUtilNormal;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码---2
 */
public class ForgetPassword2Activity extends BaseActivity {
    private Button forgot_pwTwo_submit;
    private TextView forgot_pwTwo_phone;
    private EditText forgot_pwTwo_code;
    private EditText forgot_pwTwo_newPassword;
    private String url = "api/Users/ForgetPassword";
    /**
     * Read once in onCreate from the "phone" extra and reused both for display and as the "mobile"
     * request field.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password2);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.forget_pwd);
        // Must be read before initView, which copies it into the phone label.
        phone = getIntent().getStringExtra("phone");
        initView();
    }

    private void initView() {
        forgot_pwTwo_submit = (Button) findViewById(R.id.forgot_pwTwo_submit);
        forgot_pwTwo_phone = (TextView) findViewById(R.id.forgot_pwTwo_phone);
        forgot_pwTwo_phone.setText(phone);
        forgot_pwTwo_code = (EditText) findViewById(R.id.forgot_pwTwo_code);
        forgot_pwTwo_newPassword = (EditText) findViewById(R.id.forgot_pwTwo_newPassword);
        forgot_pwTwo_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in order, so only the first empty one is reported; a field
                // holding only spaces counts as filled, because isEmpty tests length alone.
                if (forgot_pwTwo_code.getText().toString().isEmpty()) {
                    WinToast.toast(ForgetPassword2Activity.this,"验证码不能为空!");
                }else if (forgot_pwTwo_newPassword.getText().toString().isEmpty()) {
                    WinToast.toast(ForgetPassword2Activity.this,"密码不能为空!");
                }else {
                    String code = forgot_pwTwo_code.getText().toString();
                    String password = forgot_pwTwo_newPassword.getText().toString();
                    // Hashtable rejects null keys and values, so phone must be non-null by this
                    // point or put throws.
                    Map<String, String> map = new Hashtable<>();
                    map.put("mobile", phone);
                    map.put("code", code);
                    map.put("password",password);
                    // The handler is passed to the helper before the static post call. The 0 given
                    // to VollyPost matches the only message code FPHandler handles.
                    new VollyUtilNormal(FPHandler);
                    VollyUtilNormal.VollyPost(url, ForgetPassword2Activity.this, 0,map);
                }
            }
        });
    }

    /**
     * Built with the no-argument constructor on the main thread, so it is bound to that thread's
     * looper and may show toasts and call finish directly.
     */
    private Handler FPHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 0:
                    // The reply body is expected as a String in obj; the JSON parsing below
                    // depends on that.
                    String passWordData = (String) msg.obj;
                    Log.e("==========","==========passWordData="+passWordData);
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(passWordData);
                        // getString renders a JSON boolean as text, so both false and "false" take
                        // this branch and any other value counts as success. A missing "success"
                        // or "msg" key throws and is reported as a network error.
                        if (jsonObject.getString("success").equals("false")){
                            WinToast.toast(ForgetPassword2Activity.this, jsonObject.getString("msg"));
                        }else {
                            WinToast.toast(ForgetPassword2Activity.this, "密码修改成功!");
                            // The first step finishes itself after opening this screen, so closing
                            // here returns past both reset screens.
                            finish();
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        WinToast.toast(ForgetPassword2Activity.this, "网络错误...");
                    }
                    break;
            }
        }
    };
}
