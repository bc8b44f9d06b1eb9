// Stand-in for the old WeChat SDK's BaseReq: the common type of requests sent with IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
