package com.quarero.dada.user.utils;

/**
 * 时长换算。
 */
public class TimeUtil {

    /**
     * 毫秒换算成整分钟数（文本）。
     */
    public static String getMinute(long millis) {
        return String.valueOf(millis / (60 * 1000));
    }

    /**
     * 毫秒换算成"X小时Y分钟"；不足一小时只显示"Y分钟"。
     */
    public static String formatTime(long millis) {
        long minutes = millis / (60 * 1000);
        long hours = minutes / 60;
        if (hours > 0) {
            return hours + "小时" + minutes % 60 + "分钟";
        }
        return minutes + "分钟";
    }
}
