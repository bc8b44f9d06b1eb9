// Stand-in for the lzy VerticalWebView widget: a plain WebView, usable from layouts (the vertical
// drag-to-next-page behaviour is not rebuilt; the callers use only WebView members).
package com.lzy.widget.vertical;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class VerticalWebView extends WebView {

    public VerticalWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
