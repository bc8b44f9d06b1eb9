package com.quarero.dada.user.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * 需要登录的网络请求：与 VollyUtilNormal 相同，另加请求头
 * Authorization: token_type + " " + access_token（取自登录时保存的配置）。
 */
public class VollyUtil {

    private static Handler mHandler;

    public VollyUtil(Handler handler) {
        mHandler = handler;
    }

    public static void VollyGet(String url, Context context, int what) {
        VollyUtilNormal.send(context, Request.Method.GET, url, what, null, authHeaders(), mHandler);
    }

    public static void VollyPost(String url, Context context, int what, Map<String, String> map) {
        VollyUtilNormal.send(context, Request.Method.POST, url, what, map, authHeaders(), mHandler);
    }

    public static void VollyDelete(String url, Context context, int what, Map<String, String> map) {
        VollyUtilNormal.send(context, Request.Method.DELETE, url, what, map, authHeaders(), mHandler);
    }

    private static Map<String, String> authHeaders() {
        SharedPreferences sp = AppContext.getInstance().getSharedPreferences();
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", sp.getString("token_type", "") + " " + sp.getString("access_token", ""));
        return headers;
    }
}
