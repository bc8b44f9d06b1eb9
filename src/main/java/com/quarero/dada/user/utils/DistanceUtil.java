package com.quarero.dada.user.utils;

import android.text.TextUtils;

/**
 * 两个经纬度之间的距离（米）。
 */
public class DistanceUtil {

    private static final double EARTH_RADIUS = 6371000;

    /**
     * 按半正矢公式计算距离；任一坐标为空或不是数字时返回 0。
     */
    public static double getDistance(String lon1, String lat1, String lon2, String lat2) {
        if (TextUtils.isEmpty(lon1) || TextUtils.isEmpty(lat1) || TextUtils.isEmpty(lon2) || TextUtils.isEmpty(lat2)) {
            return 0;
        }
        try {
            double radLat1 = Math.toRadians(Double.parseDouble(lat1));
            double radLat2 = Math.toRadians(Double.parseDouble(lat2));
            double dLat = radLat2 - radLat1;
            double dLon = Math.toRadians(Double.parseDouble(lon2) - Double.parseDouble(lon1));
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                    + Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
            return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
