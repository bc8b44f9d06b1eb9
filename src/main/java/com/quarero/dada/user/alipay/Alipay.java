/*
 * Runs one Alipay payment for a fixed order number and reports the outcome on a given button and
 * in a toast. pay builds a quoted key=value order string and passes it to the SDK's PayTask on a
 * new background thread, because that call blocks until the payment flow ends. It then switches
 * back with runOnUiThread before touching any views. The returned string is parsed for its
 * resultStatus code, which showResult maps to success, pending or failure.
 */
package com.quarero.dada.user.alipay;

import android.app.Activity;
import android.widget.Button;

import com.alipay.sdk.app.PayTask;
import com.quarero.dada.user.dialog.WinToast;

/**
 * 支付宝支付：拼出订单信息，在子线程调用 PayTask.pay，回到主线程按 resultStatus 显示结果。
 * resultStatus 为 "9000" 表示支付成功，"8000" 表示结果确认中，其余为支付失败。
 */
public class Alipay {

    private String orderNo;
    private Activity activity;
    private Button payButton;

    public Alipay(String orderNo, Activity activity, Button payButton) {
        this.orderNo = orderNo;
        this.activity = activity;
        this.payButton = payButton;
    }

    public void pay(String subject, String body, String amount) {
        final String orderInfo = getOrderInfo(subject, body, amount);
        // PayTask.pay blocks until the payment screen returns, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                final String result = payTask.pay(orderInfo, true);
                // Views may only be changed on the UI thread, so handling of the result is posted
                // there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showResult(getResultStatus(result));
                    }
                });
            }
        }).start();
    }

    private String getOrderInfo(String subject, String body, String amount) {
        // Every value is wrapped in double quotes and the pairs are joined with '&'. With order
        // number "N1" and amount "0.01", the string begins out_trade_no="N1"&subject=... and
        // contains total_fee="0.01".
        return "out_trade_no=\"" + orderNo + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + amount + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\""
                + "&it_b_pay=\"30m\"";
    }

    /**
     * 从 "resultStatus={6001};memo={...};result={...}" 中取出 resultStatus。
     */
    private String getResultStatus(String result) {
        if (result == null) {
            return "";
        }
        // Splits on ';', takes the first piece that starts with resultStatus=, and strips the
        // braces, so "resultStatus={9000};memo={}" yields "9000". A null result, or one with no
        // such piece, gives "", which showResult treats as failure.
        for (String part : result.split(";")) {
            if (part.startsWith("resultStatus=")) {
                return part.substring("resultStatus=".length()).replace("{", "").replace("}", "");
            }
        }
        return "";
    }

    private void showResult(String resultStatus) {
        // Success disables the button so this screen cannot start a second payment; the pending
        // case leaves the button as it is; any other code relabels the button for a retry.
        if ("9000".equals(resultStatus)) {
            payButton.setText("支付成功");
            payButton.setEnabled(false);
            WinToast.toast(activity, "支付成功");
        } else if ("8000".equals(resultStatus)) {
            WinToast.toast(activity, "支付结果确认中");
        } else {
            payButton.setText("重新支付");
            WinToast.toast(activity, "支付失败");
        }
    }
}
