/*
 * Shows download progress in a styled dialog with a MagicProgressCircle and an AnimTextView.
 * Callers pass fractions through setProgress, which moves both views smoothly to the value, capped
 * at 1. anim plays a 600 ms run from 0 to a target percentage, and isAnimActive blocks setProgress
 * while it runs. updateMessage switches the label to the done text. The views are looked up in
 * onCreate, so progress and message calls only work after the dialog has been shown.
 */
package com.welvoza.thinking.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.dreamtobe.percentsmoothhandler.ISmoothTarget;

import com.liulishuo.magicprogresswidget.MagicProgressCircle;
import com.welvoza.thinking.R;
import com.welvoza.thinking.view.AnimTextView;

public class DownProgressDialog extends AlertDialog {

    private static final String TAG = "DownProgressDialog";
    private MagicProgressCircle pro_mpc;
    private AnimTextView pro_tv;
    private Button onClickIncreaseSmoothly;
    private Button re_random_percent;
    private TextView tv_down;

    /**
     * Set only by anim's listener. While it is true, setProgress and onReRandomPercent return
     * without doing anything.
     */
    private boolean isAnimActive; // 动画是否处于活动状态

    public DownProgressDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download_progress);
        initView();
    }

    private void initView() {
        pro_mpc = findViewById(R.id.pro_mpc);
        pro_tv = findViewById(R.id.pro_tv);
        tv_down = findViewById(R.id.tv_down);
    }

    // set anim progress
    public void anim(int target) {
        AnimatorSet set = new AnimatorSet();
        // target is a percentage. The circle's percent property takes a fraction, so 75 becomes
        // 0.75, while the text view's progress gets 75 unchanged. Both views always restart from
        // 0, not from their current values.
        set.playTogether(ObjectAnimator.ofFloat(pro_mpc, "percent", 0f, target / 100f),
                ObjectAnimator.ofInt(pro_tv, "progress", 0, target));
        // Runs for 600 ms with an accelerating curve, so most of the visible change happens near
        // the end.
        set.setDuration(600L);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.e(TAG, "onAnimationStart ==================== ");
                isAnimActive = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.e(TAG, "onAnimationEnd ==================== ");
                isAnimActive = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.setInterpolator(new AccelerateInterpolator());
        set.start();
    }

    // 重新点击后 进行进度监听
    private void onReRandomPercent() {
        if (isAnimActive) {
            return;
        }
        anim(100); // 这里我们直接设置进度为100%
    }

    // 点击后 进行进度增加
    private void onClickIncreaseSmoothly(float value) {
        if (isAnimActive) {
            return;
        }
        // Takes a fraction, unlike anim's percentage. A value of 1.4 is capped to 1.0 and 0.5
        // stays 0.5. The circle's current percent is not read.
        float nextPercent = getIncreasedPercent(pro_mpc, value);
        // 圆形进度
        pro_mpc.setSmoothPercent(nextPercent);
        // 文字动态递增
        pro_tv.setSmoothPercent(nextPercent);
    }

    // 重新设置进度值
    public void setProgress(float value) {
        // value is a fraction from 0 to 1; for example, 0.5 moves the circle and the text to half.
        // The call is dropped while anim is running.
        onClickIncreaseSmoothly(value);
    }

    private float getIncreasedPercent(ISmoothTarget target, float head) {
        // Only the upper bound is applied: the target is unused, and values below 0 pass through
        // unchanged.
        return Math.min(1f, head);
    }

    // 下载完成
    public void updateMessage() {
        // tv_down is assigned in onCreate, so this needs the dialog to have been created or shown
        // first.
        tv_down.setText(getContext().getString(R.string.tv_down_done));
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setCanceledOnTouchOutsideStatus(boolean isCanceledOnTouchOutsideStatus) {
        // One flag controls both cancelling by an outside touch and cancelling with the back key.
        setCanceledOnTouchOutside(isCanceledOnTouchOutsideStatus);
        setCancelable(isCanceledOnTouchOutsideStatus);
    }
}
