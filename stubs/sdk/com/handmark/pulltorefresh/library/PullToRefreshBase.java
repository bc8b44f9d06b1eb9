// Stand-in for the PullToRefresh library's PullToRefreshBase (com.handmark.pulltorefresh.library):
// written from the app's callers. A vertical LinearLayout holding a header label and the refreshable
// view; a drag down at the top or up at the bottom past a threshold runs the matching listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** 可以拉动的方向 */
    public enum Mode {
        /**
         * Only two modes exist here; the library's Mode also has DISABLED, PULL_FROM_END and
         * MANUAL_REFRESH_ONLY.
         */
        PULL_FROM_START, BOTH
    }

    /** 下拉与上拉各自的回调 */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final FrameLayout mHeaderRow;
    private final TextView mHeader;
    private final int mTouchSlop;
    private final int mThreshold;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;
    private boolean mRefreshing;
    private String mPullLabel = "下拉刷新";
    private String mRefreshingLabel = "正在加载...";
    private String mReleaseLabel = "松开刷新";
    private float mDownY;
    private float mLastDy;
    private int mDrag; // 0 没有拖动, 1 下拉, -1 上拉

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // XML attributes such as ptrMode are not read, so the mode stays PULL_FROM_START until
        // setMode is called, unlike the library, which takes them from attrs.
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (48 * getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setPadding(0, mTouchSlop, 0, mTouchSlop);
        mHeader.setText(mPullLabel);
        mHeader.setVisibility(GONE);
        mHeaderRow = new FrameLayout(context);
        mHeaderRow.addView(mHeader, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRefreshableView = createRefreshableView(context, attrs);
        addHeaderRow(mHeaderRow);
        super.addView(mRefreshableView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** 子类创建被刷新的视图 */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 默认把标签行放在被刷新视图的上面 */
    protected void addHeaderRow(View row) {
        super.addView(row, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    public void setPullLabel(String label) {
        mPullLabel = label;
        showLabel();
    }

    public void setRefreshingLabel(String label) {
        mRefreshingLabel = label;
        showLabel();
    }

    public void setReleaseLabel(String label) {
        mReleaseLabel = label;
        showLabel();
    }

    /** 进入刷新状态并执行下拉回调 */
    public void setRefreshing() {
        startRefresh(1);
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mDrag = 0;
        showLabel();
    }

    private void startRefresh(int direction) {
        mRefreshing = true;
        mDrag = 0;
        showLabel();
        if (mListener != null) {
            if (direction > 0) {
                mListener.onPullDownToRefresh(this);
            } else {
                mListener.onPullUpToRefresh(this);
            }
        }
    }

    private void showLabel() {
        if (mRefreshing) {
            mHeader.setText(mRefreshingLabel);
        } else if (mDrag != 0 && Math.abs(mLastDy) >= mThreshold) {
            mHeader.setText(mReleaseLabel);
        } else {
            mHeader.setText(mPullLabel);
        }
        // The label is only shown or hidden and the content never moves with the finger, unlike
        // the library, which slides a header or footer into view; a pull up also uses this top
        // label rather than a footer.
        mHeader.setVisibility(mRefreshing || mDrag != 0 ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDrag = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (dy > mTouchSlop && !mRefreshableView.canScrollVertically(-1)) {
                    mDrag = 1;
                } else if (dy < -mTouchSlop && mMode == Mode.BOTH
                        && !mRefreshableView.canScrollVertically(1)) {
                    mDrag = -1;
                }
                if (mDrag != 0) {
                    mLastDy = dy;
                    showLabel();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDrag = 0;
                return !mRefreshing;
            case MotionEvent.ACTION_MOVE:
                if (mDrag == 0) {
                    return onInterceptTouchEvent(ev);
                }
                mLastDy = ev.getY() - mDownY;
                showLabel();
                return true;
            case MotionEvent.ACTION_UP:
                int drag = mDrag;
                mDrag = 0;
                // 朝拖动方向拉过门槛才刷新
                if (drag != 0 && drag * (ev.getY() - mDownY) >= mThreshold && !mRefreshing) {
                    startRefresh(drag);
                } else {
                    showLabel();
                }
                return drag != 0;
            case MotionEvent.ACTION_CANCEL:
                mDrag = 0;
                showLabel();
                return true;
            default:
                return false;
        }
    }
}
