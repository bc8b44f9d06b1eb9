package com.quarero.dada.user.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 判断第三方应用（如百度地图、高德地图）是否已安装。
 */
public class JudgeThreeUtil {

    public static boolean isAvilible(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
