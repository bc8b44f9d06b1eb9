package com.quarero.dada.user.swipe;

/**
 * SwipeListener的空实现, 只重写需要的方法.
 */
public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }
}
