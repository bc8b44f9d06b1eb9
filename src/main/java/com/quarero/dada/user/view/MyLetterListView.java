/*
 * Vertical index strip that draws 29 labels in equal slots and turns a touch's y position into a
 * slot index. onTouchEvent records the slot in choose and calls the listener when the finger
 * enters a new slot, and invalidate then makes onDraw highlight that slot. Lifting or cancelling
 * clears the highlight and the dim background.
 */
package com.quarero.dada.user.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧的字母索引: 定位, 热门, A-Z, #. 手指按下或滑过时报告所在的索引.
 */
public class MyLetterListView extends View {

    private static final String[] LETTERS = {"定位", "热门", "A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
            "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Index of the highlighted slot in LETTERS, or -1 when no finger is down; onTouchEvent writes
     * it and onDraw reads it.
     */
    private int choose = -1;
    private Paint paint = new Paint();

    public MyLetterListView(Context context) {
        super(context);
    }

    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // Each label gets an equal share of the height: a 580-pixel view gives 580 / 29 = 20
        // pixels per slot.
        float singleHeight = (float) getHeight() / LETTERS.length;
        paint.setAntiAlias(true);
        // 两个汉字也要放得下
        paint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.45f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            paint.setFakeBoldText(i == choose);
            float x = (width - paint.measureText(LETTERS[i])) / 2;
            // Baseline that centres the text in its slot: ascent is negative, so (singleHeight -
            // ascent - descent) / 2 is the slot's middle plus half the text height; with a
            // 20-pixel slot, ascent -11 and descent 3, slot 2 draws at 40 + 14 = 54.
            float y = singleHeight * i + (singleHeight - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps y to a slot by its fraction of the height: y 45 in a 580-pixel view gives (int)(45
        // / 580 * 29) = 2, the label A. The cast truncates toward zero, so a y just above the top
        // still gives 0, while a y below the bottom gives 29 or more and is rejected below.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The dim background shows only while a finger is down; ACTION_UP and
                // ACTION_CANCEL set it back to transparent.
                setBackgroundColor(Color.parseColor("#40000000"));
                // 按下和滑动一样处理
            case MotionEvent.ACTION_MOVE:
                // The listener hears each slot once per entry: moves inside the slot already
                // chosen, and indexes outside 0 to 28, change nothing.
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                choose = -1;
                invalidate();
                break;
            default:
                break;
        }
        // Returning true for every event, ACTION_DOWN included, keeps the following move and up
        // events coming to this view.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
