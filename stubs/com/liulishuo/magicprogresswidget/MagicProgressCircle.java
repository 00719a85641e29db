// Stand-in for the magic-progress-widget library (not served by the registries here): a ring
// filled to its percent (0..1).
package com.liulishuo.magicprogresswidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.dreamtobe.percentsmoothhandler.ISmoothTarget;
import cn.dreamtobe.percentsmoothhandler.SmoothHandler;

import java.lang.ref.WeakReference;

public class MagicProgressCircle extends View implements ISmoothTarget {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rectF = new RectF();
    private float percent;
    private SmoothHandler smoothHandler;

    public MagicProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke width and colors are fixed here and no custom XML attribute is read, unlike the
        // library's view, which takes its colors, stroke width and percent from attributes.
        float stroke = 6 * getResources().getDisplayMetrics().density;
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(stroke);
        backgroundPaint.setColor(0xFFDDDDDD);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(stroke);
        fillPaint.setColor(0xFF2E7D32);
    }

    @Override
    public float getPercent() {
        return percent;
    }

    @Override
    public void setPercent(float percent) {
        this.percent = Math.max(0f, Math.min(1f, percent));
        if (smoothHandler != null) {
            smoothHandler.commitPercent(this.percent);
        }
        invalidate();
    }

    @Override
    public void setSmoothPercent(float percent) {
        getSmoothHandler().loopSmooth(percent);
    }

    @Override
    public void setSmoothPercent(float percent, long duration) {
        getSmoothHandler().loopSmooth(percent, duration);
    }

    private SmoothHandler getSmoothHandler() {
        if (smoothHandler == null) {
            smoothHandler = new SmoothHandler(new WeakReference<ISmoothTarget>(this));
        }
        return smoothHandler;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = fillPaint.getStrokeWidth() / 2;
        rectF.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(rectF, 0f, 360f, false, backgroundPaint);
        canvas.drawArc(rectF, -90f, 360f * percent, false, fillPaint);
    }
}
