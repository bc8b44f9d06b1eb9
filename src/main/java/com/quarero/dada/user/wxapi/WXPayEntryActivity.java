/*
 * Screen that starts a WeChat payment for one order and shows its outcome. The launching intent's
 * "mark" picks a prepay endpoint, and "id" names the order. Tapping pay sends a GET request whose
 * JSON reply arrives in moreHandler, which builds a PayReq and hands it to the WeChat app. WeChat
 * later returns the result through handleIntent, which leads to onResp; that method either marks
 * the order paid and closes, or offers a retry. The pay button stays disabled while a request is
 * pending.
 */
package com.quarero.dada.user.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.quarero.dada.user.Activity.BaseActivity;
import com.quarero.dada.user.R;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.VollyUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements
        View.OnClickListener, IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    /**
     * Kept so onNewIntent can route later WeChat results through the same handler.
     */
    private IWXAPI iwxapi;
    private Button btn_pay;

    /**
     * Holds the "mark" extra, which selects the endpoint below.
     */
    private String mark;
    private String id;
    /**
     * Relative endpoint path; the order id is appended to it in weixin().
     */
    private String url;

    /** 是否注册到微信 */
    private static boolean hasRegisterToWechat = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixin_pay_layout);

        // Handling the launch intent lets this activity receive a payment result when WeChat
        // starts it directly.
        iwxapi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER");
        iwxapi.handleIntent(getIntent(), this);
        mark = getIntent().getStringExtra("mark");
        // A mark of "1" uses the coupon prepay endpoint; any other value uses the order prepay
        // endpoint.
        if (mark.equals("1")) {
            url = "api/Orders/GetCouponPrepay?oid=";
        } else {
            url = "api/Orders/GetPrepay?oid=";
        }

        id = getIntent().getStringExtra("id");
        initView();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        // Resets the button to its payable look, matching the retry state set in onResp.
        btn_pay.setEnabled(true);
        btn_pay.setText("支付");
        btn_pay.setBackgroundResource(R.drawable.shape_blue);
        btn_pay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                weixin();
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    private void weixin() {
        // Disabled until the reply is handled, which stops duplicate prepay requests from repeated
        // taps.
        btn_pay.setEnabled(false);
        Toast.makeText(this, "获取订单中...", Toast.LENGTH_SHORT).show();
        // moreHandler is passed to the request helper; the reply is read in the case 1 branch
        // below, matching the 1 passed to VollyGet.
        new VollyUtil(moreHandler);
        Log.i("zzey", "wxoid==>" + id);
        VollyUtil.VollyGet(url + id + "&ip=203.0.113.10", this, 1);
    }

    private Handler moreHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // msg.obj is read as the raw JSON text of the prepay reply.
                case 1:
                    String result = (String) msg.obj;
                    try {
                        JSONObject reply = new JSONObject(result);
                        // A missing "result" object or field throws JSONException, which skips
                        // payment and shows "支付失败".
                        JSONObject json = reply.getJSONObject("result");
                        if (result != null && result.length() > 0) {
                            PayReq req = new PayReq();

                            // 微信支付,必须要传appid数据
                            req.appId = "WECHAT_APP_ID_PLACEHOLDER";
                            // Each field must be present in "result"; a missing one throws
                            // JSONException and ends in the failure toast.
                            req.partnerId = json.getString("partnerId");
                            req.prepayId = json.getString("prepayId");
                            req.nonceStr = json.getString("nonceStr");
                            req.timeStamp = json.getString("timeStamp");
                            req.packageValue = json.getString("package");
                            req.sign = json.getString("sign");
                            Toast.makeText(WXPayEntryActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();
                            // 微信支付
                            IWXAPI api = WXAPIFactory.createWXAPI(WXPayEntryActivity.this, req.appId);
                            // Order of checks: the app must be installed and support the API
                            // before registration is tried.
                            if (!api.isWXAppInstalled()) {
                                WinToast.toast(WXPayEntryActivity.this, "请安装微信后再进行支付");
                            } else if (!api.isWXAppSupportAPI()) {
                                WinToast.toast(WXPayEntryActivity.this, "当前微信版本不支持支付，请更新微信后再进行支付");
                            } else {
                                boolean isRegister;
                                // The static flag lets registration succeed once per process; it
                                // is only set on success, so a failed registration is tried again
                                // on the next payment.
                                if (hasRegisterToWechat) {
                                    isRegister = true;
                                } else {
                                    isRegister = api.registerApp(req.appId);
                                    if (isRegister) {
                                        hasRegisterToWechat = true;
                                    }
                                }
                                // Stays false when registration failed, so that case also shows
                                // "支付失败".
                                boolean isSendReq = false;
                                if (isRegister) {
                                    isSendReq = api.sendReq(req);
                                }

                                if (!isSendReq) {
                                    WinToast.toast(WXPayEntryActivity.this, "支付失败");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        WinToast.toast(WXPayEntryActivity.this, "支付失败");
                    }
                    // Re-enabled after every case 1 reply, whether payment was launched or failed,
                    // so the user can try again.
                    btn_pay.setEnabled(true);
                    break;
            }
        }

    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent; handleIntent then delivers
        // WeChat's result to onResp.
        setIntent(intent);
        iwxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.i("zzey", "errCode==>" + baseResp.errCode);
        // errCode 0 is success: the button is locked as paid and the screen closes. Any other code
        // re-enables it with a retry label.
        if (baseResp.errCode == 0) {
            btn_pay.setEnabled(false);
            btn_pay.setText("已支付");
            btn_pay.setBackgroundResource(R.drawable.shape_gray);
            finish();
        } else {
            btn_pay.setEnabled(true);
            btn_pay.setText("重新支付");
            btn_pay.setBackgroundResource(R.drawable.shape_blue);
        }
    }
}
