/*
 * Confirmation screen shown after a withdrawal request; the OK button just finishes this activity
 * with no result set, returning to whatever screen lies beneath it.
 */
package com.quarero.dada.user.Activity;

import android.os.Bundle;
import android.view.View;

import com.quarero.dada.user.R;

/**
 * 提现申请已提交
 */
public class WithdrawalSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_success);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.title_withdrawal_success);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
