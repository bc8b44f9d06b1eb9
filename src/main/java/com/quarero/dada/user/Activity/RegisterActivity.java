/*
 * Registers a new account by phone number, then signs it in and caches its profile. Reaching
 * eleven digits runs a format check and a server phone lookup, whose failure message is shown. The
 * code link requests a verification code and, on success, starts a 60-second TimeCount. Register
 * validates the form and posts it. On success vHandler chains to a password-grant "token" request,
 * and mHandler stores the tokens, fetches the user info, writes the profile and a login flag to
 * shared preferences, sets a JPush alias and tag, and opens HomeActivity. vHandler handles request
 * codes 0 and 1, and mHandler handles 2, 3 and 4.
 */
package com.quarero.dada.user.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.quarero.dada.user.R;
import com.quarero.dada.user.bean.UserDetail;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.AppContext;
import com.quarero.dada.user.utils.CheckPhone;
import com.quarero.dada.user.utils.FastJsonUtil;
import com.quarero.dada.user.utils.VollyUtilNormal;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    private EditText mEdPhone;
    private EditText mEdVerificationCode;
    private TextView mTvVerificationCode;
    private EditText mEdPassword;
    private EditText mEdDeterminePassword;
    private Button mBtnRegister;
    private CheckBox mCheckBox;
    private TextView mTvUserAgreement;
    private TimeCount time;
    /**
     * codeUrl and textPhoneUrl end in a query key, so the raw phone text is appended directly.
     * registerUrl takes its fields as a form map instead.
     */
    private String codeUrl="api/System/GetCode?mobile=";
    private String textPhoneUrl="/api/Users/TestPhone?phone=";
    private String registerUrl="api/Users/Register";
    private UserDetail userDetail;
    /**
     * Filled from the token reply in mHandler case 3. If access_token stays null there, no
     * user-info request is made.
     */
    String access_token = null;
    String token_type = null;
    String refresh_token = null;
    String userId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title,R.string.register);
        time = new TimeCount(60000, 1000);//初始化一分钟和间隔时间获取验证码
        initView();
        initListener();
    }

    private void initView() {
        mEdPhone = (EditText) findViewById(R.id.ed_phone);
        mEdVerificationCode = (EditText) findViewById(R.id.ed_verification_code);
        mTvVerificationCode = (TextView) findViewById(R.id.tv_verification_code);
        mEdPassword = (EditText) findViewById(R.id.ed_password);
        mEdDeterminePassword = (EditText) findViewById(R.id.ed_determine_password);
        mBtnRegister = (Button) findViewById(R.id.btn_register);
        mCheckBox = (CheckBox) findViewById(R.id.checkbox);
        mTvUserAgreement = (TextView) findViewById(R.id.tv_user_agreement);
    }

    private void initListener() {
        /**手机号码实时判断存在不存在*/
        mEdPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged fires on every edit, but the lookup runs only when the length is
                // exactly 11. It runs again each time the text returns to that length, and the
                // reply arrives on mHandler as code 2.
                if (mEdPhone.length() == 11) {
                    boolean isPhone = CheckPhone.checkPhone(mEdPhone.getText().toString());//检测是否为手机号
                    if (isPhone) {
                        Map<String, String> map = new HashMap<String, String>();
                        VollyUtilNormal vollyUtil = new VollyUtilNormal(mHandler);
                        // Only a reply whose success is "false" is shown; a successful lookup is
                        // silent.
                        vollyUtil.VollyPost(textPhoneUrl+mEdPhone.getText().toString(), RegisterActivity.this, 2, map);
                    } else {
                        WinToast.toast(RegisterActivity.this, "该号码不是手机号，请重新输入!");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //获取验证码
        mTvVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here, not the 11-digit format. The countdown starts
                // only after the server reports success.
                if (mEdPhone.getText().toString().isEmpty()) {
                    WinToast.toast(RegisterActivity.this, "手机号不能为空");
                }else {
                    show();
                    String phone = mEdPhone.getText().toString();
                    VollyUtilNormal vollyUtil = new VollyUtilNormal(vHandler);
                    vollyUtil.VollyGet(codeUrl + phone, RegisterActivity.this, 0);
                }
            }
        });

        //点击注册按钮
        mBtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, so one toast appears. The two
                // passwords must match exactly, including case and spaces.
                if (mEdPhone.getText().toString().isEmpty()) {
                    WinToast.toast(RegisterActivity.this, "手机号不能为空");
                }else if (mEdVerificationCode.getText().toString().isEmpty()) {
                    WinToast.toast(RegisterActivity.this, "验证码不能为空");
                }else if (mEdPassword.getText().toString().isEmpty()) {
                    WinToast.toast(RegisterActivity.this, "密码不能为空");
                }else if (mEdDeterminePassword.getText().toString().isEmpty()) {
                    WinToast.toast(RegisterActivity.this, " 确认密码不能为空");
                }else if (!mEdPassword.getText().toString().equals(mEdDeterminePassword.getText().toString())) {
                    WinToast.toast(RegisterActivity.this," 两次密码不一致");
                }else if (!mCheckBox.isChecked()) {
                    WinToast.toast(RegisterActivity.this, "请确认协议！");
                }else {
                    String mphone = mEdPhone.getText().toString();//手机号
                    String code = mEdVerificationCode.getText().toString();//输入的验证码
                    String password = mEdPassword.getText().toString();//输入的密码
                    show();
                    // Hashtable rejects null keys and values. getText().toString() supplies
                    // non-null strings here.
                    Map<String, String> map=new Hashtable<String, String>();
                    map.put("mobile",mphone);
                    map.put("code",code);
                    map.put("password",password);

                    VollyUtilNormal vollyUtil = new VollyUtilNormal(vHandler);
                    // The reply arrives on vHandler as code 1, which on success logs in with the
                    // same phone and password.
                    vollyUtil.VollyPost(registerUrl, RegisterActivity.this, 1, map);
                       }
            }
        });
        //用户协议
        mTvUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterActivity.this,MemUserActivity.class).putExtra("key", "agreement"));
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown would otherwise go on updating this closed screen.
        time.cancel();
    }
    /**
     * 定义一个倒计时的内部类
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            mTvVerificationCode.setText("重新获取");
            mTvVerificationCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // The link stays unclickable for the whole countdown. onFinish makes it clickable
            // again and sets the retry text.
            mTvVerificationCode.setClickable(false);
            // Dividing by 1000 truncates, so the value usually reads one below the seconds still
            // running, and adding 1 compensates. The addition happens before the string
            // concatenation because + is evaluated left to right. For example, 59400 ms gives 59 +
            // 1 = 60. An exact 60000 ms reads 60 and is shown as is rather than 61.
            if(millisUntilFinished/1000!=60){
                mTvVerificationCode.setText(millisUntilFinished / 1000 + 1+"秒后可重新发送");
            }else {
                mTvVerificationCode.setText(millisUntilFinished / 1000 +"秒后可重新发送");
            }

        }
    }

    /**
     * Handles code 0 (the verification code request) and code 1 (registration).
     */
    private Handler  vHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    String data= (String) msg.obj;
                    try {
                        JSONObject jsonObject=new JSONObject(data);
                        if(jsonObject.getString("success").equals("false")){
                            WinToast.toast(RegisterActivity.this,jsonObject.getString("msg"));
                        }else {
                            WinToast.toast(RegisterActivity.this, "消息已发送！请注意查收");
                            time.start();//开始计时
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs whether or not the reply parsed, closing the progress shown when the
                    // code was requested.
                    dismiss();
                    break;
                case 1:
                    String zcData = (String) msg.obj;
                    try {
                        JSONObject jsonObject=new JSONObject(zcData);
                        // On failure the progress is closed here. On success it stays shown until
                        // mHandler case 3 hits a parse error or case 4 finishes.
                        if(jsonObject.getString("success").equals("false")){
                            dismiss();
                            WinToast.toast(RegisterActivity.this, jsonObject.getString("msg"));
                        }else {
                            VollyUtilNormal vollyUtil = new VollyUtilNormal(mHandler);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("username",mEdPhone.getText().toString());
                            map.put("password",mEdPassword.getText().toString());
                            map.put("grant_type","password");
                            // Password-grant token request that uses the phone as username and the
                            // typed password. It goes through VollyPostString, and the reply
                            // arrives on mHandler as code 3.
                            vollyUtil.VollyPostString("token", RegisterActivity.this, 3, map);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismiss();
                        WinToast.toast(RegisterActivity.this, "网络错误...");
                    }
                    break;

            }
        }
    };

    /**
     * Handles the phone lookup (2), the token reply (3) and the user info (4). Case 3 queues the
     * case 4 request through this same handler.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 2:
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject=new JSONObject(json);
                        if(jsonObject.getString("success").equals("false")){
                            WinToast.toast(RegisterActivity.this,jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 3:
                    String tokenJson= (String) msg.obj;
                    try {
                        JSONObject js=new JSONObject(tokenJson);
                        // getString throws JSONException for a missing key. The catch then closes
                        // the progress and shows a network error toast.
                        access_token = js.getString("access_token");
                        token_type=js.getString("token_type");
                        refresh_token=js.getString("refresh_token");
                        userId=js.getString("userId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismiss();
                        WinToast.toast(RegisterActivity.this, "网络错误...");
                    }
                    if (access_token!=null){
                        // With no AppContext instance, the handler returns without requesting user
                        // info or storing the tokens.
                        if (AppContext.getInstance()==null){
                            return;
                        }else {
                            VollyUtilNormal vollyUtil = new VollyUtilNormal(mHandler);
                            vollyUtil.VollyGet("api/Users/GetUserInfo/"+userId, RegisterActivity.this, 4);
                            SharedPreferences.Editor editor=AppContext.getInstance().getSharedPreferences().edit();
                            editor.putString("access_token",access_token);
                            editor.putString("token_type",token_type);
                            editor.putString("refresh_token",refresh_token);
                            editor.putString("userId",userId);
                            // apply() updates the in-memory preferences at once and writes them to
                            // disk in the background.
                            editor.apply();
                        }
                    }
                    break;
                case 4:
                    String jsonUserDate= (String) msg.obj;
                    userDetail= FastJsonUtil.getFastJson(jsonUserDate,UserDetail.class);
                    // success is compared as a string. On "true" the profile fields are cached,
                    // the phone is saved as intent_username, and any stored intent_password is
                    // removed.
                    if (userDetail.success.equals("true")){
                        SharedPreferences.Editor editor=AppContext.getInstance().getSharedPreferences().edit();
                        editor.putString("USER_PORTRAIT",userDetail.result.face);
                        editor.putString("USER_NICKNAME",userDetail.result.nickName);
                        editor.putString("APP_USER_GRADE",userDetail.result.gradeLevel);
                        editor.putString("APP_USER_ISAUTHEN",userDetail.result.isAuthen);
                        editor.putString("APP_USER_PHONE",userDetail.result.phone);
                        editor.putString("USER_TYPE", userDetail.result.userType);
                        editor.putString("intent_username",mEdPhone.getText().toString());
                        editor.remove("intent_password");

                        // The login flag is stored as the string "true", not as a boolean.
                        editor.putString("ISLOGIN","true");
                        editor.apply();
                        // These reads follow apply(), whose in-memory update already holds the new
                        // values. So the alias is the phone and the single tag is the stored user
                        // type.
                        Set<String> set = new HashSet<String>();
                        set.add(AppContext.getInstance().getSharedPreferences().getString("USER_TYPE", ""));
                        JPushInterface.setAliasAndTags(RegisterActivity.this, AppContext.getInstance().getSharedPreferences().getString("intent_username", ""), set, new TagAliasCallback() {
                            @Override
                            public void gotResult(int i, String s, Set<String> set) {
                                // The callback only prints the status code, the alias and the
                                // tags.
                                System.out.println("状态：" + i);
                                System.out.println("别名：" + s);
                                System.out.println("标签" + set.toString());
                            }
                        });
                        WinToast.toast(RegisterActivity.this,"注册成功!");
                        // Finishing after opening HomeActivity takes the registration form off the
                        // back stack.
                        startActivity(new Intent(RegisterActivity.this,HomeActivity.class));
                        finish();
                    }else {
                        WinToast.toast(RegisterActivity.this,""+userDetail.msg);
                    }
                    // Reached on both outcomes, this closes the progress opened before
                    // registration.
                    dismiss();
                    break;

                }

        }
    };

}
