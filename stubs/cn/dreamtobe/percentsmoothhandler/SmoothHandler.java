// Stand-in for the percent-smooth-handler library (not served by the registries here): moves a
// target's percent to a goal in small steps on the main looper.
package cn.dreamtobe.percentsmoothhandler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SmoothHandler extends Handler {

    private static final long DEFAULT_DURATION = 300L;
    private static final long FRAME = 16L;

    private final WeakReference<ISmoothTarget> targetRef;
    private float percent;
    private float goal;
    private float step;

    public SmoothHandler(WeakReference<ISmoothTarget> targetRef) {
        super(Looper.getMainLooper());
        this.targetRef = targetRef;
        ISmoothTarget target = targetRef.get();
        if (target != null) {
            percent = target.getPercent();
        }
    }

    /** Records the percent the target now has: the next smooth move starts from it. */
    public void commitPercent(float percent) {
        this.percent = percent;
    }

    public void loopSmooth(float goal) {
        loopSmooth(goal, DEFAULT_DURATION);
    }

    public void loopSmooth(float goal, long duration) {
        removeMessages(0);
        this.goal = goal;
        step = (goal - percent) * FRAME / Math.max(duration, FRAME);
        sendEmptyMessage(0);
    }

    @Override
    public void handleMessage(Message msg) {
        ISmoothTarget target = targetRef.get();
        if (target == null) {
            return;
        }
        float next = Math.abs(goal - percent) <= Math.abs(step) ? goal : percent + step;
        target.setPercent(next);
        percent = next;
        if (next != goal) {
            sendEmptyMessageDelayed(0, FRAME);
        }
    }
}
