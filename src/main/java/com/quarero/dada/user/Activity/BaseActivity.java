/*
 * Base class for the screens, giving them a lazily created loading dialog and helpers that wire a
 * back control to finish() and set the title text. Subclasses call show() before a request and
 * dismiss() when its reply is handled.
 */
package com.quarero.dada.user.Activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.quarero.dada.user.dialog.LoadingDialog;

/**
 * 所有界面的基类：加载框、返回键、标题
 */
public class BaseActivity extends FragmentActivity {

    private LoadingDialog loadingDialog;

    /**
     * 显示加载框（界面正在关闭时不显示）
     */
    public void show() {
        // Showing a dialog for a finishing activity can throw, so the call is skipped; any other
        // RuntimeException from show is printed and swallowed.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            try {
                loadingDialog.show();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭加载框，没有显示或窗口已销毁时什么都不做
     */
    public void dismiss() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 返回
     */
    protected void btnBack(int id) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 标题
     */
    protected void topTitle(int textViewId, int stringId) {
        ((TextView) findViewById(textViewId)).setText(stringId);
    }
}
