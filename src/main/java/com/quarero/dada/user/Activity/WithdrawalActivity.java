/*
 * Withdraws an amount the user types, using two requests in a fixed order. The button first posts
 * to TestUserPayPassoword with what 1; a true result opens a payment-password dialog, and a false
 * result opens SetPaymentPasswordActivity. Confirming the dialog posts the amount and password to
 * the "url" extra with what 0, and a successful reply opens WithdrawalSuccessActivity and closes
 * this screen. mDialogWidget holds the dialog only while it is showing.
 */
package com.quarero.dada.user.Activity;

import android.content.Intent;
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
import com.quarero.dada.user.utils.DialogWidget;
import com.quarero.dada.user.utils.VollyUtil;
import com.quarero.dada.user.view.PayPasswordView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**提现
 */
public class WithdrawalActivity extends BaseActivity {

    private VollyUtil vollyUtil;

    /**
     * Taken from the "url" extra; the amount text and "&password=" are added straight onto its
     * end, so it must end where the amount value belongs.
     */
    private String url = "";

    private Button immediate_withdrawal_bt;

    private EditText mEdPrice;

    /**
     * Set when handler case 1 opens the dialog and set back to null by either dialog callback.
     */
    private DialogWidget mDialogWidget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);
        url = getIntent().getStringExtra("url");
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.withdrawal);
        initView();
    }

    private void initView() {
        mEdPrice = (EditText) findViewById(R.id.ed_price);
        immediate_withdrawal_bt = (Button) findViewById(R.id.immediate_withdrawal_bt);
        immediate_withdrawal_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading indicator shown here is closed by dismiss() in handler case 1.
                show();
                VollyUtil vollyUtil = new VollyUtil(mHandler);
                Map<String, String> map = new HashMap<>();
                // The body map is empty, and request code 1 sends the reply to case 1 of mHandler.
                vollyUtil.VollyPost("/api/Users/TestUserPayPassoword", WithdrawalActivity.this, 1, map);
            }
        });
    }

    protected View getDecorViewDialog() {
        PayPasswordView payPasswordView = PayPasswordView.getInstance(
                WithdrawalActivity.this, new PayPasswordView.OnPayListener() {

                    @Override
                    public void onSurePay(String password) {
                        // The dialog is closed before the checks, so after a failed check the user
                        // starts again from the button.
                        mDialogWidget.dismiss();
                        mDialogWidget = null;
                        if (!ActivityUtil.isNetWorkAvailable(WithdrawalActivity.this)) {
                            WinToast.toast(WithdrawalActivity.this, R.string.network_error_info);
                        } else if (TextUtils.isEmpty(mEdPrice.getText().toString())) {
                            WinToast.toast(WithdrawalActivity.this, "请填写提现金额!");
                        } else {
                            show();
                            vollyUtil = new VollyUtil(mHandler);
                            Map<String, String> map = new HashMap<>();
                            // With amount 50, the request goes to the url extra followed by
                            // 50&password= and the entered password; request code 0 sends the
                            // reply to case 0.
                            vollyUtil.VollyPost(url + mEdPrice.getText().toString() + "&password=" + password, WithdrawalActivity.this, 0, map);
                        }
                    }

                    @Override
                    public void onCancelPay() {
                        mDialogWidget.dismiss();
                        mDialogWidget = null;
                        WinToast.toast(WithdrawalActivity.this, "操作已取消");
                    }
                });
        // The view built by PayPasswordView, with the two callbacks above, becomes the dialog's
        // content.
        return payPasswordView.getView();
    }

    private Handler mHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {

                    super.handleMessage(msg);
                    switch (msg.what) {

                        // Case 0 handles the withdrawal reply.
                        case 0:
                            String json = (String) msg.obj;
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                if (jsonObject.getBoolean("success")) {
                                    WinToast.toast(WithdrawalActivity.this, "申请成功!");
                                    startActivity(new Intent(WithdrawalActivity.this, WithdrawalSuccessActivity.class));
                                    // This screen is closed after the success screen opens, so
                                    // Back does not return to the filled-in form.
                                    finish();
                                } else {
                                    WinToast.toast(WithdrawalActivity.this, jsonObject.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Closes the indicator from the second request whatever the outcome.
                            dismiss();
                            break;
                        case 1:
                            String passwordJson = (String) msg.obj;
                            try {
                                JSONObject jsonObject = new JSONObject(passwordJson);
                                if (jsonObject.getBoolean("success")) {
                                    // "result" decides the next step: true opens the password
                                    // dialog, false sends the user to set a payment password
                                    // first.
                                    if (jsonObject.getBoolean("result")) {
                                        // getDecorViewDialog builds a new PayPasswordView each
                                        // time, so each attempt gets its own dialog content.
                                        mDialogWidget = new DialogWidget(WithdrawalActivity.this, getDecorViewDialog());
                                        mDialogWidget.show();
                                    } else {
                                        startActivity(new Intent(WithdrawalActivity.this, SetPaymentPasswordActivity.class));
                                    }
                                } else {
                                    WinToast.toast(WithdrawalActivity.this, jsonObject.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            dismiss();
                            break;
                    }
                }
            };

}
