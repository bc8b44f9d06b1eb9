/*
 * Page transformer that shrinks and spins ViewPager pages as they move off centre.
 */
package com.quarero.dada.user.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class RotateTransformer implements ViewPager.PageTransformer{
    @Override
    public void transformPage(View page, float position) {
        // Pages beyond one width to the left, and past 1 to the right, keep whatever scale and
        // rotation they last had.
        if(position < -1){

        }else if(position <= 0){    // (0~-1)
            //乘以360设置旋转动画
            ViewHelper.setScaleX(page, 1 + position);
            // Example: position -0.5 gives scale 0.5 and rotation -180 degrees; at 0 the page is
            // full size and unrotated.
            ViewHelper.setScaleY(page, 1 + position);
            ViewHelper.setRotation(page, 360*position);
        }else if(position <= 1){

            //乘以360设置旋转动画
            ViewHelper.setScaleX(page, 1 - position);
            // Example: position 0.25 gives scale 0.75 and rotation 90 degrees; at 1 the page has
            // scale 0.
            ViewHelper.setScaleY(page, 1 - position);
            ViewHelper.setRotation(page, 360*position);

        }

    }
}
