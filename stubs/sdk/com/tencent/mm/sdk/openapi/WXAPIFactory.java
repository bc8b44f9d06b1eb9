// Stand-in for the old WeChat SDK's WXAPIFactory: WeChat and its payment service are not rebuilt.
// The handle checks whether WeChat (com.tencent.mm) is installed, registers the app by a broadcast to
// that package carrying the app id, sends nothing (sendReq answers false, so nothing is ever paid) and
// reads a reply's errCode from the intent extra "_wxapi_baseresp_errcode" when one carries it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String ACTION_REGISTER = WECHAT_PACKAGE + ".REGISTER_APP";
    private static final String EXTRA_APP_ID = "appId";

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return isWXAppInstalled();
            }

            @Override
            public boolean registerApp(String id) {
                // 未安装微信时登记不了
                if (!isWXAppInstalled()) {
                    return false;
                }
                context.sendBroadcast(new Intent(ACTION_REGISTER).setPackage(WECHAT_PACKAGE).putExtra(EXTRA_APP_ID, id));
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // 支付服务不重建：不发送，不会支付成功
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                if (handler != null) {
                    handler.onResp(resp);
                }
                return true;
            }
        };
    }
}
