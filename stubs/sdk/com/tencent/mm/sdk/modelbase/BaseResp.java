// Stand-in for the old WeChat SDK's BaseResp: WeChat's answer, delivered to IWXAPIEventHandler.onResp
// (errCode 0 means success).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public int errCode;

    public String errStr;
}
