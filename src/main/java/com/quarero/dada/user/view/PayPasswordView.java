/*
 * Wraps an inflated password layout whose sure and cancel buttons forward to an OnPayListener;
 * callers get it through getInstance and place getView() where they show it. Both click handlers
 * use the listener captured at construction, so it must not be null.
 */
package com.quarero.dada.user.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quarero.dada.user.R;

/**
 * 六位支付密码输入框: 确认时把输入的密码交给onSurePay, 取消时调用onCancelPay.
 */
public class PayPasswordView {

    private View mView;

    private PayPasswordView(Context context, final OnPayListener listener) {
        // Inflating with a null parent returns the root unattached and ignores its layout_
        // attributes; the container it is later added to decides its size.
        mView = LayoutInflater.from(context).inflate(R.layout.pay_password_view, null);
        final EditText mEtPassword = (EditText) mView.findViewById(R.id.et_pay_password);
        Button mBtnSure = (Button) mView.findViewById(R.id.btn_pay_sure);
        Button mBtnCancel = (Button) mView.findViewById(R.id.btn_pay_cancel);
        mBtnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password is read at the moment of the click and passed on exactly as typed,
                // with no check here.
                listener.onSurePay(mEtPassword.getText().toString());
            }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancelPay();
            }
        });
    }

    /**
     * Each call inflates a fresh view with new click handlers; nothing is shared between calls.
     */
    public static PayPasswordView getInstance(Context context, OnPayListener listener) {
        return new PayPasswordView(context, listener);
    }

    public View getView() {
        return mView;
    }

    public interface OnPayListener {
        void onSurePay(String password);

        void onCancelPay();
    }
}
