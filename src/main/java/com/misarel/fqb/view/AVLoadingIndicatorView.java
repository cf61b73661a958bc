/*
 * Draws a fixed three-quarter circle outline in the accent color, centered in the view's largest
 * square. show and hide only switch visibility between VISIBLE and GONE, and nothing here animates
 * the arc.
 */
package com.misarel.fqb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.misarel.fqb.R;

/**
 * 加载指示器：画一段圆弧
 */
public class AVLoadingIndicatorView extends View {
    private Paint paint;
    /**
     * The rectangle is reused on every draw, so onDraw allocates nothing.
     */
    private RectF rect = new RectF();

    public AVLoadingIndicatorView(Context context) {
        super(context);
        init();
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(getResources().getColor(R.color.colorAccent));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The square is inset by 3 px, half of the 6 px stroke, so the stroke stays inside the
        // view. For a 100x60 view, size is 60 and the rect runs from 23,3 to 77,57.
        rect.set((getWidth() - size) / 2 + 3, (getHeight() - size) / 2 + 3,
                (getWidth() + size) / 2 - 3, (getHeight() + size) / 2 - 3);
        // The sweep runs 270 degrees clockwise from three o'clock, and useCenter false leaves the
        // arc open.
        canvas.drawArc(rect, 0, 270, false, paint);
    }
}
