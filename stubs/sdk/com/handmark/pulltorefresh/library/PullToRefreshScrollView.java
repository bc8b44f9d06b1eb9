// Stand-in for the PullToRefresh library's PullToRefreshScrollView: written from the app's callers.
// Holds a ScrollView; the child written inside it in a layout goes into that ScrollView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context);
    }

    /** 布局里的子视图放进 ScrollView */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        getRefreshableView().addView(child, params);
    }

    /** 滚动的是里面的内容 */
    @Override
    public void scrollTo(int x, int y) {
        getRefreshableView().scrollTo(x, y);
    }
}
