/*
 * Horizontal row that turns a list of strings into outlined blue text labels, one per string, in
 * list order. setTags clears the row first, so calling it again replaces the labels; sizes are
 * given in dp and converted with the screen density.
 */
package com.quarero.dada.user.view.tag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 一行文字标签(电池, 前叉, 最高时速等).
 */
public class TagContainerLayout extends LinearLayout {

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTags(List<String> tags) {
        // Without this, a second call would append to the labels of the first.
        removeAllTags();
        float density = getResources().getDisplayMetrics().density;
        // Iterating needs a non-null list; an empty list leaves the row empty.
        for (String tag : tags) {
            TextView tv = new TextView(getContext());
            tv.setText(tag);
            tv.setSingleLine(true);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setTextColor(Color.parseColor("#3399ff"));
            // dp converted to pixels and truncated: at density 3.0 the padding is 18 pixels left
            // and right and 6 top and bottom.
            tv.setPadding((int) (6 * density), (int) (2 * density), (int) (6 * density), (int) (2 * density));
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(4 * density);
            // Stroke width is one dp truncated to whole pixels, so density 1.5 gives a 1-pixel
            // border.
            bg.setStroke((int) density, Color.parseColor("#3399ff"));
            tv.setBackgroundDrawable(bg);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Every label, the last included, gets this right margin.
            lp.rightMargin = (int) (6 * density);
            addView(tv, lp);
        }
    }

    public void removeAllTags() {
        removeAllViews();
    }
}
