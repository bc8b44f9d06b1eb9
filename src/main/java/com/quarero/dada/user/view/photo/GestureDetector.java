/*
 * Contract for turning touch events into drag, fling and scale gestures.
 */
package com.quarero.dada.user.view.photo;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent event);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
