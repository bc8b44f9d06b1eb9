// Stand-in for the Alipay SDK's PayTask: the payment service is not rebuilt, so every payment
// answers unpaid (resultStatus 6001, cancelled), never 9000.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** 阻塞调用，需在子线程执行 */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={操作已经取消。};result={}";
    }
}
