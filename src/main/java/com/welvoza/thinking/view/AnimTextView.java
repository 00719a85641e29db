package com.welvoza.thinking.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import cn.dreamtobe.percentsmoothhandler.ISmoothTarget;
import cn.dreamtobe.percentsmoothhandler.SmoothHandler;

import java.lang.ref.WeakReference;

/**
 * 精选1 2 3 4 数字动画
 */
public class AnimTextView extends AppCompatTextView implements ISmoothTarget {

    private int progress;
    private SmoothHandler smoothHandler;
    private int max = 100;

    public AnimTextView(Context context) {
        super(context);
    }

    public AnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgress(int progress) {

        if (smoothHandler != null) {
            smoothHandler.commitPercent((float) progress / getMax());
        }

        this.progress = progress;
        setText(String.valueOf(progress));
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {

        this.max = max;
    }


    /**
     * 提供当前的进度百分比。<p/>
     * Provide the current percent of the progress.
     *
     * @return 当前的进度百分比。<br/>Current percent of the progress.
     */
    @Override
    public float getPercent() {
        return (float) getProgress() / getMax();
    }

    /**
     * 设置当前的进度百分比。<p/>
     * Set the current percent of the progress.
     *
     * @param percent 当前的进度百分比。<br/>The current percent of the progress.
     */
    @Override
    public void setPercent(float percent) {
        setProgress((int) Math.ceil(percent * getMax()));
    }

    /**
     * 平滑地过渡到相应的进度百分比。<p/>
     * Transition smoothly to the corresponding progress percent.
     *
     * @param percent 相应的进度百分比。<br/>The corresponding progress percent.
     */
    @Override
    public void setSmoothPercent(float percent) {
        getSmoothHandler().loopSmooth(percent);
    }

    /**
     * 在指定时间内平滑地过渡到相应的进度百分比。
     * <p/>
     * Specifies the time to transition smoothly to the corresponding progress percentage.
     *
     * @param percent  the percentage of progress that needs to be adjusted。<br/>需要调整的进度百分比。
     * @param duration the duration of the animation<br/>相应的动画播放时长。
     */
    @Override
    public void setSmoothPercent(float percent, long duration) {
        getSmoothHandler().loopSmooth(percent, duration);
    }

    /**
     * 创建一个 handler 在它第一次需要使用时。<p/>
     * Create a handler when it is first needed.
     *
     * @return SmoothHandler
     */
    private SmoothHandler getSmoothHandler() {
        if (smoothHandler == null) {
            smoothHandler = new SmoothHandler(new WeakReference<ISmoothTarget>(this));
        }
        return smoothHandler;
    }

}
