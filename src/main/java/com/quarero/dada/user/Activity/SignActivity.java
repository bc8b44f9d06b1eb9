/*
 * Signs the user in with phone number and password through two chained requests. A password-grant
 * POST to the token endpoint returns tokens and a userId, which are saved to preferences before
 * the user-info request (code 4) is sent. That reply fills the profile keys, sets ISLOGIN,
 * registers a push alias and tag, and opens HomeActivity. The loading dialog stays up across both
 * requests and is dismissed when either step fails or the chain completes.
 */
package com.quarero.dada.user.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.quarero.dada.user.R;
import com.quarero.dada.user.bean.UserDetail;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.AppContext;
import com.quarero.dada.user.utils.FastJsonUtil;
import com.quarero.dada.user.utils.VollyUtilNormal;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class SignActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEdPhone;
    private EditText mEdPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.title_sign);
        mEdPhone = (EditText) findViewById(R.id.ed_phone);
        mEdPassword = (EditText) findViewById(R.id.ed_password);
        findViewById(R.id.btn_sign).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sign://登录
                // Only emptiness is checked. The phone text is sent as typed and is used again
                // later as the push alias and the saved username.
                if (mEdPhone.getText().toString().isEmpty()) {
                    WinToast.toast(this, "请输入手机号");
                } else if (mEdPassword.getText().toString().isEmpty()) {
                    WinToast.toast(this, "请输入密码");
                } else {
                    show();
                    VollyUtilNormal vollyUtil = new VollyUtilNormal(mHandler);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("username", mEdPhone.getText().toString());
                    map.put("password", mEdPassword.getText().toString());
                    // The form fields follow the OAuth 2 password grant: username, password and
                    // grant_type=password.
                    map.put("grant_type", "password");
                    // Code 3 routes the token reply to the first case of mHandler.
                    vollyUtil.VollyPostString("token", this, 3, map);
                }
                break;
            case R.id.tv_register://注册
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_forget_pwd://忘记密码
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    String tokenJson = (String) msg.obj;
                    try {
                        JSONObject js = new JSONObject(tokenJson);
                        // A token reply is recognised by access_token alone. userId, token_type
                        // and refresh_token are then read with getString, so if any of them is
                        // missing the JSONException path shows the failure toast.
                        if (js.has("access_token")) {
                            String userId = js.getString("userId");
                            SharedPreferences.Editor editor = AppContext.getInstance().getSharedPreferences().edit();
                            editor.putString("access_token", js.getString("access_token"));
                            editor.putString("token_type", js.getString("token_type"));
                            editor.putString("refresh_token", js.getString("refresh_token"));
                            editor.putString("userId", userId);
                            // The tokens and userId are stored before the profile request so that
                            // later screens can use them, such as the balance screen, which reads
                            // userId.
                            editor.apply();
                            VollyUtilNormal vollyUtil = new VollyUtilNormal(mHandler);
                            vollyUtil.VollyGet("api/Users/GetUserInfo/" + userId, SignActivity.this, 4);
                            // This break leaves the switch without dismissing, which keeps the
                            // dialog up for the profile request.
                            break;
                        }
                        // 登录失败：{"error":..,"error_description":..} 或 {"success":false,"msg":..}
                        WinToast.toast(SignActivity.this, js.has("error_description")
                                ? js.getString("error_description") : js.optString("msg", "登录失败"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not JSON also lands here and gets the same generic
                        // failure toast.
                        WinToast.toast(SignActivity.this, "登录失败");
                    }
                    dismiss();
                    break;
                case 4:
                    String jsonUserDate = (String) msg.obj;
                    // Any success value other than the string "true" counts as failure and shows
                    // the server's msg without leaving the screen.
                    UserDetail userDetail = FastJsonUtil.getFastJson(jsonUserDate, UserDetail.class);
                    if ("true".equals(userDetail.success)) {
                        SharedPreferences.Editor editor = AppContext.getInstance().getSharedPreferences().edit();
                        editor.putString("USER_PORTRAIT", userDetail.result.face);
                        editor.putString("USER_NICKNAME", userDetail.result.nickName);
                        editor.putString("APP_USER_GRADE", userDetail.result.gradeLevel);
                        editor.putString("APP_USER_ISAUTHEN", userDetail.result.isAuthen);
                        editor.putString("APP_USER_PHONE", userDetail.result.phone);
                        editor.putString("USER_TYPE", userDetail.result.userType);
                        // The username is read from the field again when the reply arrives, so it
                        // is whatever the field holds at that moment.
                        editor.putString("intent_username", mEdPhone.getText().toString());
                        editor.remove("intent_password");
                        editor.putString("ISLOGIN", "true");
                        editor.apply();
                        Set<String> set = new HashSet<String>();
                        // apply() updates the in-memory values at once, so reading USER_TYPE back
                        // here gives the user type just saved.
                        set.add(AppContext.getInstance().getSharedPreferences().getString("USER_TYPE", ""));
                        // JPush receives the phone number as the alias and the user type as the
                        // only tag; the callback just prints the alias it reports.
                        JPushInterface.setAliasAndTags(SignActivity.this, mEdPhone.getText().toString(), set, new TagAliasCallback() {
                            @Override
                            public void gotResult(int i, String s, Set<String> set) {
                                System.out.println("别名：" + s);
                            }
                        });
                        WinToast.toast(SignActivity.this, "登录成功!");
                        // finish() removes the sign-in screen, so Back from the home screen does
                        // not return to it.
                        startActivity(new Intent(SignActivity.this, HomeActivity.class));
                        finish();
                    } else {
                        WinToast.toast(SignActivity.this, "" + userDetail.msg);
                    }
                    dismiss();
                    break;
            }
        }
    };
}
