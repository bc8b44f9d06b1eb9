package com.quarero.dada.user.utils;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quarero.dada.user.R;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * 不带登录凭证的网络请求。用法：先 new VollyUtilNormal(handler)，再调用静态请求方法；
 * 应答内容（String）以 msg.obj 发给请求时的 Handler，msg.what 为传入的 what。
 */
public class VollyUtilNormal {

    private static Handler mHandler;

    private static RequestQueue requestQueue;

    public VollyUtilNormal(Handler handler) {
        mHandler = handler;
    }

    public static void VollyGet(String url, Context context, int what) {
        send(context, Request.Method.GET, url, what, null, null, mHandler);
    }

    public static void VollyPost(String url, Context context, int what, Map<String, String> map) {
        send(context, Request.Method.POST, url, what, map, null, mHandler);
    }

    public static void VollyDelete(String url, Context context, int what, Map<String, String> map) {
        send(context, Request.Method.DELETE, url, what, map, null, mHandler);
    }

    /**
     * 获取 token：表单方式提交。
     */
    public static void VollyPostString(String url, Context context, int what, Map<String, String> map) {
        VollyPost(url, context, what, map);
    }

    /**
     * 发出请求：url 为相对 GuewerHttpUtil.HTTP_URL 的路径（可带或不带开头的 "/"），map 作为表单字段，
     * headers 为附加的请求头（可为 null）。出错时有应答内容则发出该内容，否则发出
     * {"success":false,"msg":网络错误提示}。
     */
    static void send(Context context, int method, String url, final int what, final Map<String, String> map,
                     final Map<String, String> headers, final Handler handler) {
        final Context appContext = context.getApplicationContext();
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext);
        }
        String fullUrl = GuewerHttpUtil.HTTP_URL + (url.startsWith("/") ? url.substring(1) : url);
        StringRequest request = new StringRequest(method, fullUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.obtainMessage(what, response).sendToTarget();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String body;
                if (error.networkResponse != null && error.networkResponse.data != null
                        && error.networkResponse.data.length > 0) {
                    body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                } else {
                    JSONObject json = new JSONObject(true);
                    json.put("success", false);
                    json.put("msg", appContext.getString(R.string.network_error_info));
                    body = json.toJSONString();
                }
                handler.obtainMessage(what, body).sendToTarget();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return map;
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers != null ? headers : Collections.<String, String>emptyMap();
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return Response.success(new String(response.data, StandardCharsets.UTF_8),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        requestQueue.add(request);
    }
}
