package com.quarero.dada.user.utils;

import com.alibaba.fastjson.JSON;

/**
 * JSON 转实体（fastjson，支持非静态内部类）。
 */
public class FastJsonUtil {

    public static <T> T getFastJson(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }
}
