/*
 * Settings screen that sends each row tap to another screen and handles logout. Most rows open
 * MemUserActivity and differ only in the "key" extra they pass, while the complaints row opens its
 * own screen. Logout stops push delivery, then overwrites the login flag and the stored user
 * fields in the app's shared preferences. It then starts HomeActivity and finishes this screen.
 */
package com.quarero.dada.user.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.quarero.dada.user.R;
import com.quarero.dada.user.utils.AppContext;

/**
 * 设置
 */
public class SetUpActivity extends BaseActivity implements View.OnClickListener {
    /**
     * ll_use_pdf and ll_about_us carry no label comment; in onClick they send the keys "Help" and
     * "about".
     */
    private LinearLayout ll_user_agreement,//用户协议
            ll_use_pdf,
            ll_user_price,//使用规则
            ll_user_advice,//投诉与建议
            ll_contact_us,//联系我们
            ll_about_us;//关于我们
    private Button mBtnOutLogin;//退出登录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up);
        btnBack(R.id.ll_top_left);//返回
        topTitle(R.id.tv_top_title, R.string.set_up_the);
        initView();
    }

    /**
     * Every view handled in onClick gets this activity as its listener here; a row not registered
     * here never reaches onClick.
     */
    private void initView() {
        ll_user_agreement = (LinearLayout) findViewById(R.id.ll_user_agreement);//用户协议
        ll_use_pdf = (LinearLayout) findViewById(R.id.ll_use_pdf);
        ll_user_price = (LinearLayout) findViewById(R.id.ll_user_price);//使用规则
        ll_user_advice = (LinearLayout) findViewById(R.id.ll_user_advice);//投诉与建议
        ll_contact_us = (LinearLayout) findViewById(R.id.ll_contact_us);//联系我们
        mBtnOutLogin = (Button) findViewById(R.id.btn_out_login);
        ll_about_us = (LinearLayout) findViewById(R.id.ll_about_us);//关于我们
        ll_user_agreement.setOnClickListener(this);
        ll_use_pdf.setOnClickListener(this);
        ll_user_price.setOnClickListener(this);
        ll_user_advice.setOnClickListener(this);
        ll_contact_us.setOnClickListener(this);
        mBtnOutLogin.setOnClickListener(this);
        ll_about_us.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent mIntent;
        switch (v.getId()) {
            case R.id.ll_user_agreement://用户协议
                // The key extra is the only thing that differs between the MemUserActivity
                // launches. agreement, Help, rule, contact and about are passed as literal
                // strings, so changing one changes what that screen receives.
                mIntent = new Intent(SetUpActivity.this, MemUserActivity.class).putExtra("key", "agreement");
                startActivity(mIntent);
                break;
            case R.id.ll_use_pdf:
                mIntent = new Intent(SetUpActivity.this, MemUserActivity.class).putExtra("key", "Help");
                startActivity(mIntent);
                break;
            case R.id.ll_user_price://使用规则
                mIntent = new Intent(SetUpActivity.this, MemUserActivity.class).putExtra("key", "rule");
                startActivity(mIntent);
                break;
            case R.id.ll_user_advice://投诉与建议
                mIntent = new Intent(SetUpActivity.this, ComplaintsSuggestionsActivity.class);
                startActivity(mIntent);
                break;
            case R.id.ll_contact_us://联系我们
                mIntent = new Intent(SetUpActivity.this, MemUserActivity.class).putExtra("key", "contact");
                startActivity(mIntent);
                break;
            case R.id.ll_about_us:
                mIntent = new Intent(SetUpActivity.this, MemUserActivity.class).putExtra("key", "about");
                startActivity(mIntent);
                break;
            case R.id.btn_out_login://退出登录
                // Push delivery is halted before the stored session is cleared.
                JPushInterface.stopPush(SetUpActivity.this);
                SharedPreferences.Editor mEditor = AppContext.getInstance().getSharedPreferences().edit();
                // The login flag is stored as the string "false", not a boolean, so readers must
                // compare strings. The other keys are set to "" rather than removed, so later
                // getString calls return "" and not their own defaults.
                mEditor.putString("ISLOGIN", "false");
                mEditor.putString("USER_PORTRAIT", "");
                mEditor.putString("USER_NICKNAME", "");
                mEditor.putString("APP_USER_GRADE", "");
                mEditor.putString("APP_USER_ISAUTHEN", "");
                mEditor.putString("APP_USER_PHONE", "");
                mEditor.putString("USER_TYPE", "");
                mEditor.putString("intent_username", "");
                mEditor.putString("intent_password", "");
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so HomeActivity, started next, already reads ISLOGIN as "false".
                mEditor.apply();
                mIntent = new Intent(SetUpActivity.this, HomeActivity.class);
                startActivity(mIntent);
                // Finishing takes this screen off the back stack, so Back from HomeActivity does
                // not return to settings after logout.
                this.finish();
                break;
        }
    }
}
