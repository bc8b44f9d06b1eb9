/*
 * Wallet screen: it fetches the saved user's info to show the account balance and deposit, and
 * offers rows that open related screens. mHandler handles two replies, told apart by the code each
 * request passes. Code 0 fills the balance and deposit text from a parsed UserDetail. Code 1
 * reports whether a payment password exists and opens the modify or set screen to match. Each
 * request calls show() first, and the matching handler case calls dismiss(). Because onResume
 * refetches, the balance is refreshed whenever the user comes back here.
 */
package com.quarero.dada.user.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.dada.user.R;
import com.quarero.dada.user.bean.UserDetail;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.ActivityUtil;
import com.quarero.dada.user.utils.AppContext;
import com.quarero.dada.user.utils.FastJsonUtil;
import com.quarero.dada.user.utils.VollyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

    private VollyUtil vollyUtil;

    /**
     * The userId from shared preferences is appended directly after the trailing slash.
     */
    private String url = "/api/Users/GetUserInfo/";

    /**
     * Stays null until the first successful code-0 reply. onClick sends an empty string in that
     * case.
     */
    private UserDetail userDetail;

    private LinearLayout mMyAccountBalance,
            mMyRecharge,
            ll_deposit,
            mMyCarbonCurrency,
            mMyOrder,
            mMyConsumptionRecord,
            mMyPaymentPassword;

    private TextView mTvAccount, tv_deposit;

    /**
     * Case 0 answers initData's VollyGet, and case 1 answers the payment-password VollyPost in
     * onClick.
     */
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
                            // The org.json parse above is used only to read success and msg. The
                            // whole reply is then parsed again into UserDetail for the result
                            // fields.
                            userDetail = FastJsonUtil.getFastJson(json, UserDetail.class);
                            // The yuan sign is appended to the raw values from the server.
                            mTvAccount.setText(userDetail.result.account + "元");
                            tv_deposit.setText(userDetail.result.deposit + "元");

                        } else {
                            WinToast.toast(MyWalletActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Placed after the try/catch, so it runs on success, on server failure and on
                    // JSONException. It closes what initData's show() opened.
                    dismiss();
                    break;

                case 1:
                    String passwordJson = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(passwordJson);
                        if (jsonObject.getBoolean("success")) {
                            // true means a payment password is already set, which opens the modify
                            // screen. false opens the set screen.
                            boolean result = jsonObject.getBoolean("result");
                            if (result) {
                                startActivity(new Intent(MyWalletActivity.this, ModifyPaymentPasswordActivity.class));
                            } else {
                                startActivity(new Intent(MyWalletActivity.this, SetPaymentPasswordActivity.class));
                            }
                        } else {
                            WinToast.toast(MyWalletActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Closes the dialog opened by show() in the payment-password branch of
                    // onClick.
                    dismiss();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.my_wallet);

        initView();
        // onResume also calls initData, so opening the screen sends two info requests.
        initData();
        initListener();
    }

    private void initView() {
        ll_deposit = (LinearLayout) findViewById(R.id.ll_deposit);
        tv_deposit = (TextView) findViewById(R.id.tv_deposit);
        mMyAccountBalance = (LinearLayout) findViewById(R.id.my_account_balance);
        mMyRecharge = (LinearLayout) findViewById(R.id.my_recharge);
        mMyCarbonCurrency = (LinearLayout) findViewById(R.id.my_carbon_currency);
        mMyOrder = (LinearLayout) findViewById(R.id.my_order);
        mMyConsumptionRecord = (LinearLayout) findViewById(R.id.my_consumption_record);
        mTvAccount = (TextView) findViewById(R.id.tv_account);
        mMyPaymentPassword = (LinearLayout) findViewById(R.id.my_payment_password);
    }

    //获取接口数据
    private void initData() {
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            // Paired with dismiss() in case 0 of mHandler.
            show();
            vollyUtil = new VollyUtil(mHandler);
            vollyUtil.VollyGet(url + AppContext.getInstance().getSharedPreferences().getString("userId", ""), this, 0);
        }
    }

    private void initListener() {
        mMyAccountBalance.setOnClickListener(this);
        mMyRecharge.setOnClickListener(this);
        mMyCarbonCurrency.setOnClickListener(this);
        mMyOrder.setOnClickListener(this);
        mMyConsumptionRecord.setOnClickListener(this);
        mMyPaymentPassword.setOnClickListener(this);
        ll_deposit.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_account_balance: //账户余额
                Intent intent = new Intent(this, AccountBalanceActivity.class);
                // Before the first reply, userDetail is null and the extra is an empty string.
                intent.putExtra("account", userDetail == null ? "" : userDetail.result.account);
                startActivity(intent);
                break;

            case R.id.my_recharge: //充值
                startActivity(new Intent(this, RechargeActivity.class));
                break;

            case R.id.my_carbon_currency: //我的碳币
                startActivity(new Intent(this, MyCarbonCurrencyActivity.class));
                break;

            case R.id.my_order: //我的订单
                startActivity(new Intent(this, MyOrderActivity.class));
                break;

            case R.id.my_consumption_record: //消费记录
                startActivity(new Intent(this, MyConsumptionRecordActivity.class).putExtra("id", "1"));
                break;

            case R.id.my_payment_password: //支付密码
                // The login flag is stored as text. Only the exact string "true" counts as signed
                // in; anything else, including the "false" default when the key is missing, opens
                // SignActivity.
                if (AppContext.getInstance().getSharedPreferences().getString("ISLOGIN", "false").equals("true")) {
                    if (!ActivityUtil.isNetWorkAvailable(this)) {
                        WinToast.toast(this, R.string.network_error_info);
                    } else {
                        show();
                        // Uses a local VollyUtil. Code 1 sends the reply to case 1 of mHandler,
                        // and the empty map posts no form fields.
                        VollyUtil vollyUtil = new VollyUtil(mHandler);
                        Map<String, String> map = new HashMap<String, String>();
                        vollyUtil.VollyPost("/api/Users/TestUserPayPassoword", this, 1, map);
                    }
                } else {
                    startActivity(new Intent(this, SignActivity.class));
                }
                break;

            case R.id.ll_deposit:
                // Opens the same screen as the balance row but passes a "deposit" extra instead of
                // "account".
                Intent depositIntent = new Intent(this, AccountBalanceActivity.class);
                depositIntent.putExtra("deposit", userDetail == null ? "" : userDetail.result.deposit);
                startActivity(depositIntent);
                break;
        }
    }

    /**
     * Refetches the balance and deposit each time the screen returns to the front, for example
     * after coming back from RechargeActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }
}
