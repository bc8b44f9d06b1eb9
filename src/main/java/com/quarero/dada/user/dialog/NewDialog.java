package com.quarero.dada.user.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 只有一个"确定"按钮的提示对话框。
 */
public class NewDialog {

    public static void popDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }
}
