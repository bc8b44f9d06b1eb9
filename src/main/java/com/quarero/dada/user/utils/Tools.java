package com.quarero.dada.user.utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * 设置下拉刷新控件的提示文字。
 */
public class Tools {

    public Tools() {
    }

    public void init(PullToRefreshListView listView) {
        setLabels(listView);
    }

    public void inits(PullToRefreshScrollView scrollView) {
        setLabels(scrollView);
    }

    private void setLabels(PullToRefreshBase<?> view) {
        view.setPullLabel("下拉刷新");
        view.setRefreshingLabel("正在加载...");
        view.setReleaseLabel("松开刷新");
    }
}
