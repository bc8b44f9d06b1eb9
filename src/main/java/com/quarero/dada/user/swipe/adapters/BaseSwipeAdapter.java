package com.quarero.dada.user.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 含SwipeLayout的行的适配器: 子类生成行(generateView)并填充数据(fillValues).
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

    /** 行里SwipeLayout的id */
    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = generateView(position, parent);
        }
        fillValues(position, v);
        return v;
    }
}
