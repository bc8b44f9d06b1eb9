/*
 * On any broadcast it receives, it creates a WeChat API object and registers the app with it.
 */
package com.quarero.dada.user.weixinpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// 将该app注册到微信
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
		// The app id string passed here is the same one used by the payment activity.
		msgApi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
	}
}
