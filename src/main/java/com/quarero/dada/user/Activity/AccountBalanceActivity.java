/*
 * Shows either the user's deposit or the account balance, chosen once in onCreate by whether a
 * "deposit" extra is present, and refreshes the amount from the user-info API on every onResume.
 * The isDeposit flag set in onCreate is shared by the response handler and the click handler. It
 * picks which field of the reply is shown, which recharge screen opens, which endpoint prefix
 * WithdrawalActivity receives, and which record type ("1" or "2") is listed.
 */
package com.quarero.dada.user.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarero.dada.user.R;
import com.quarero.dada.user.bean.UserDetail;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.AppContext;
import com.quarero.dada.user.utils.FastJsonUtil;
import com.quarero.dada.user.utils.VollyUtil;

/**
 * 账户余额 / 押金
 */
public class AccountBalanceActivity extends BaseActivity implements View.OnClickListener {

    private boolean isDeposit;//true 押金，false 余额
    private TextView tv_account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_balance);
        btnBack(R.id.ll_top_left);
        String deposit = getIntent().getStringExtra("deposit");
        // Any non-null value, even an empty one, selects deposit mode; the amount taken from the
        // intent is shown only until the refresh in onResume answers.
        isDeposit = deposit != null;
        tv_account = (TextView) findViewById(R.id.tv_account);
        Button btn_recharge = (Button) findViewById(R.id.btn_recharge);
        Button btn_withdrawal = (Button) findViewById(R.id.btn_withdrawal);
        if (isDeposit) {
            topTitle(R.id.tv_top_title, R.string.title_deposit);
            tv_account.setText(deposit + "元");
            btn_recharge.setText("充值押金");
            btn_withdrawal.setText("退还押金");
        } else {
            topTitle(R.id.tv_top_title, R.string.title_account_balance);
            tv_account.setText(getIntent().getStringExtra("account") + "元");
        }
        btn_recharge.setOnClickListener(this);
        btn_withdrawal.setOnClickListener(this);
        findViewById(R.id.btn_detail).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 每次显示都重新获取金额（提现、退还押金后返回）
        new VollyUtil(mHandler);
        // Request code 0 is not checked by the handler, which treats every message it gets as the
        // user-info reply.
        VollyUtil.VollyGet("api/Users/GetUserInfo/" + AppContext.getInstance().getSharedPreferences().getString("userId", ""), this, 0);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Success is compared with the string "true", so any other value, including a missing
            // one, counts as failure and shows the server's msg instead of updating the amount.
            UserDetail userDetail = FastJsonUtil.getFastJson((String) msg.obj, UserDetail.class);
            if ("true".equals(userDetail.success)) {
                tv_account.setText((isDeposit ? userDetail.result.deposit : userDetail.result.account) + "元");
            } else {
                WinToast.toast(AccountBalanceActivity.this, userDetail.msg);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_recharge://充值 / 充值押金
                startActivity(new Intent(this, isDeposit ? DepositActivity.class : RechargeActivity.class));
                break;
            case R.id.btn_withdrawal://提现 / 退还押金
                // Only the endpoint prefix ending in "amount=" is passed, so one withdrawal screen
                // serves both the refund and withdraw cases.
                startActivity(new Intent(this, WithdrawalActivity.class).putExtra("url",
                        isDeposit ? "api/Users/RefundDeposit?amount=" : "api/Users/Withdraw?amount="));
                break;
            case R.id.btn_detail://明细：1 余额明细，2 押金明细
                startActivity(new Intent(this, MyConsumptionRecordActivity.class).putExtra("id", isDeposit ? "2" : "1"));
                break;
        }
    }
}
