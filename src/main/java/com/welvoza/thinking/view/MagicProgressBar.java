/*
 * Draws a horizontal progress bar: a rounded track, then a fill whose width is the stored percent
 * of the padded inner width. init reads the starting percent, colors and flat mode from XML
 * attributes. Each setter changes a field and its paint and calls invalidate only on a real
 * change, and onDraw repaints from those fields. Smooth transitions go through a lazily built
 * SmoothHandler that holds the view weakly and drives setPercent, and setPercent reports each
 * clamped value back to it through commitPercent.
 */
package com.welvoza.thinking.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import cn.dreamtobe.percentsmoothhandler.ISmoothTarget;
import cn.dreamtobe.percentsmoothhandler.SmoothHandler;

import com.welvoza.thinking.R;

import java.lang.ref.WeakReference;

/**
 * Magic progress bar
 */
public class MagicProgressBar extends View implements ISmoothTarget {

    /**
     * Rewritten by every onDraw pass instead of allocating a rectangle per frame.
     */
    private final RectF rectF = new RectF();

    /**
     * Kept within 0 to 1 by setPercent; the value read from XML is stored as read.
     */
    private float percent;
    private int fillColor;
    private int backgroundColor;
    /**
     * When true, a partial fill ends in a straight edge and only rounds off as it reaches the
     * right end; otherwise both ends of the fill are round.
     */
    private boolean isFlat;

    private Paint fillPaint;
    private Paint backgroundPaint;
    private SmoothHandler smoothHandler;

    public MagicProgressBar(Context context) {
        super(context);
        init(context, null);
    }

    public MagicProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MagicProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MagicProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Without attributes every field keeps its zero default, so both colors are 0 and onDraw
     * paints nothing until a color is set.
     */
    private void init(Context context, AttributeSet attrs) {

        if (null != context && null != attrs) {
            TypedArray typedArray = null;
            try {
                typedArray = context.obtainStyledAttributes(attrs, R.styleable.MagicProgressBar);
                percent = typedArray.getFloat(R.styleable.MagicProgressBar_mpb_percent, 0f);
                fillColor = typedArray.getColor(R.styleable.MagicProgressBar_mpb_fill_color, 0x00000000);
                backgroundColor = typedArray.getColor(R.styleable.MagicProgressBar_mpb_background_color, 0x00000000);
                isFlat = typedArray.getBoolean(R.styleable.MagicProgressBar_mpb_flat, false);
            } finally {
                if (typedArray != null) {
                    typedArray.recycle();
                }
            }
        }

        fillPaint = new Paint();
        fillPaint.setColor(fillColor);
        fillPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAntiAlias(true);
    }

    public void setFillColor(int fillColor) {
        if (this.fillColor != fillColor) {
            this.fillColor = fillColor;
            fillPaint.setColor(fillColor);
            invalidate();
        }
    }

    /**
     * Does not call View.setBackgroundColor, so only the track paint changes and the view's own
     * background is left as it was.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        if (this.backgroundColor != backgroundColor) {
            this.backgroundColor = backgroundColor;
            backgroundPaint.setColor(backgroundColor);
            invalidate();
        }
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * @return the current percent of the progress.
     */
    @Override
    public float getPercent() {
        return percent;
    }

    /**
     * set the current percent of the progress.
     *
     * @param percent clamped to the range of 0-1.f.
     */
    @Override
    public void setPercent(float percent) {
        // Example: 1.4 becomes 1.0 and -0.2 becomes 0, so onDraw never gets a fill wider than the
        // track.
        float clamped = Math.max(0, Math.min(1.f, percent));

        // Only a handler that already exists is told the new value; plain setPercent calls never
        // create one.
        if (smoothHandler != null) {
            smoothHandler.commitPercent(clamped);
        }

        if (this.percent != clamped) {
            this.percent = clamped;

            invalidate();
        }
    }

    /**
     * transition the percent of the progress smoothly
     *
     * @see SmoothHandler#loopSmooth(float)
     */
    @Override
    public void setSmoothPercent(float percent) {
        getSmoothHandler().loopSmooth(percent);
    }

    @Override
    public void setSmoothPercent(float percent, long duration) {
        getSmoothHandler().loopSmooth(percent, duration);
    }

    /**
     * The weak reference lets the handler reach the view without keeping it alive.
     */
    private SmoothHandler getSmoothHandler() {
        if (smoothHandler == null) {
            smoothHandler = new SmoothHandler(new WeakReference<ISmoothTarget>(this));
        }
        return smoothHandler;
    }

    public void setFlat(boolean flat) {
        if (this.isFlat != flat) {
            this.isFlat = flat;

            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float percent = this.percent;

        canvas.save();
        try {
            // Coordinates now start at the inner area's top-left corner; the restore in finally
            // undoes this and every later clip, including on the early returns.
            canvas.translate(getPaddingLeft(), getPaddingTop());
            final int innerHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            final float innerWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            final float fillWidth = innerWidth * percent;

            // A corner radius of half the inner height makes each end a full semicircle; an inner
            // height of 20 gives radius 10 and a circle 20 wide.
            final float half = innerHeight / 2f;
            final float doubleHalf = 2f * half;

            rectF.left = 0;
            rectF.top = 0;
            rectF.right = innerWidth;
            rectF.bottom = innerHeight;
            if (0 != backgroundColor) {
                canvas.drawRoundRect(rectF, half, half, backgroundPaint);
            }

            // The negated comparison also stops drawing when the fill width is NaN.
            if (0 == fillColor || !(fillWidth > 0)) {
                return;
            }
            if (fillWidth == innerWidth) {
                rectF.right = fillWidth;
                canvas.drawRoundRect(rectF, half, half, fillPaint);

            } else if (isFlat) {

                // 左端绘制半圆
                canvas.save();
                // The left cap is a circle of diameter 2*half clipped to min(half, fillWidth).
                // Example: width 200, height 20, percent 0.5 gives fillWidth 100, so the cap
                // covers 0-10, the middle rectangle 10-100, and there is no right cap because 100
                // is below 190.
                rectF.right = fillWidth > half ? half : fillWidth;
                canvas.clipRect(rectF);
                rectF.right = doubleHalf;
                canvas.drawRoundRect(rectF, half, half, fillPaint);
                canvas.restore();


                // 填充中间部分
                if (!(fillWidth > half)) {
                    // 不足一个半圆的填充百分比
                    return;
                }

                // The straight part stops at innerWidth - half, leaving the remaining width to the
                // arc.
                final float fillMiddleWidth = fillWidth > innerWidth - half ?
                        innerWidth - half : fillWidth;
                rectF.left = half;
                rectF.right = fillMiddleWidth;
                canvas.drawRect(rectF, fillPaint);

                if (fillWidth > innerWidth - half) {
                    // The bounds cover the last full circle, from innerWidth - 2*half to
                    // innerWidth, clipped at fillWidth so only the reached part of the right
                    // semicircle shows; starting at -90 degrees with a 180 sweep draws that right
                    // half.
                    rectF.left = (innerWidth - half) - half;
                    rectF.right = fillWidth;
                    canvas.clipRect(rectF);
                    rectF.right = innerWidth;
                    canvas.drawArc(rectF, -90f, 180f, true, fillPaint);
                }
            } else if (fillWidth <= doubleHalf) {
                // A fill narrower than two radii cannot be drawn as a rounded rectangle, so a full
                // circle is clipped instead. Example: width 200, height 20, percent 0.03 shows a
                // 6-pixel slice of a 20-pixel circle.
                rectF.right = fillWidth;
                canvas.clipRect(rectF);
                rectF.right = doubleHalf;
                canvas.drawRoundRect(rectF, half, half, fillPaint);

            } else {
                rectF.right = fillWidth;
                canvas.drawRoundRect(rectF, half, half, fillPaint);
            }

        } finally {
            canvas.restore();
        }
    }

}
