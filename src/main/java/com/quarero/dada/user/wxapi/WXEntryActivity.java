/*
 * WeChat callback activity, with all behaviour inherited from the Umeng base class.
 */
package com.quarero.dada.user.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
}
