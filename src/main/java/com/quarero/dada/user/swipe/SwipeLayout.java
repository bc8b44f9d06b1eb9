package com.quarero.dada.user.swipe;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 可左滑打开菜单的行. 第一个子View是菜单(贴在右边, 在下层), 最后一个子View是内容(在上层);
 * 向左拖动内容露出菜单, 松手时过半就打开, 否则关上. 没有拖动的点击交给所在列表的条目点击.
 */
public class SwipeLayout extends FrameLayout {

    private static final int DURATION = 200;

    private List<SwipeListener> mSwipeListeners = new ArrayList<SwipeListener>();
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mStartTranslation;
    private boolean mDragging = false;
    private boolean mOpen = false;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener l) {
        mSwipeListeners.add(l);
    }

    private View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private int getMenuWidth() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getWidth();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 内容层要盖住菜单
        View surface = getSurfaceView();
        if (surface != null && surface.getBackground() == null) {
            surface.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 菜单贴在右边
        View menu = getBottomView();
        if (menu != null) {
            int r = getWidth() - getPaddingRight();
            menu.layout(r - menu.getMeasuredWidth(), menu.getTop(), r, menu.getBottom());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View surface = getSurfaceView();
        if (surface == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                if (mDragging) {
                    float t = mStartTranslation + ev.getX() - mDownX;
                    surface.setTranslationX(Math.max(-getMenuWidth(), Math.min(0, t)));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    settle();
                } else if (mOpen) {
                    close();
                } else {
                    performRowClick();
                }
                mDragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    settle();
                }
                mDragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    private void touchDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        View surface = getSurfaceView();
        mStartTranslation = surface == null ? 0 : surface.getTranslationX();
        mDragging = false;
    }

    private void checkDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (!mDragging && getBottomView() != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mDragging = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    /** 松手时拖过菜单一半就打开, 否则关上 */
    private void settle() {
        if (getSurfaceView().getTranslationX() < -getMenuWidth() / 2f) {
            open();
        } else {
            close();
        }
    }

    /** 没有拖动的点击: 当作所在列表的条目点击 */
    private void performRowClick() {
        View item = this;
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            item = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(item);
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(item, position, list.getItemIdAtPosition(position));
            }
        } else {
            performClick();
        }
    }

    public boolean isOpen() {
        return mOpen;
    }

    /** 滑开, 露出菜单 */
    public void open() {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        surface.animate().translationX(-getMenuWidth()).setDuration(DURATION);
        if (!mOpen) {
            mOpen = true;
            for (SwipeListener l : mSwipeListeners) {
                l.onOpen(this);
            }
        }
    }

    /** 滑回, 盖住菜单 */
    public void close() {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        surface.animate().translationX(0).setDuration(DURATION);
        if (mOpen) {
            mOpen = false;
            for (SwipeListener l : mSwipeListeners) {
                l.onClose(this);
            }
        }
    }

    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }
}
