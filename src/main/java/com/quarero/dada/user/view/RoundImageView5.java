/*
 * ImageView that clips its drawing to a rounded rectangle the size of the view, with corners of 5
 * dp.
 */
package com.quarero.dada.user.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片: 把图片裁成5dp圆角的矩形.
 */
public class RoundImageView5 extends ImageView {

    private Path path = new Path();
    private RectF rect = new RectF();
    private float radius;

    public RoundImageView5(Context context) {
        this(context, null);
    }

    public RoundImageView5(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 5 dp to pixels once: at density 2.0 the corner radius is 10 pixels.
        radius = 5 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip path is rebuilt on every draw from the current width and height, so it follows
        // size changes without a separate size callback.
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // save and restore bracket the clip so it applies only to the image drawn by super.onDraw,
        // not to anything the canvas draws afterwards.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
