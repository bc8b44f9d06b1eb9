package com.quarero.dada.user.dialog;

import android.content.Context;
import android.widget.Toast;

/**
 * 简单的提示 Toast。
 */
public class WinToast {

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
