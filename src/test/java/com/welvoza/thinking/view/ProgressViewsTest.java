/*
 * Checks the progress views. AnimTextView must show a percent as a whole number, both animated and
 * set at once. MagicProgressBar must read its colours and percent from XML attributes, keep the
 * percent within 0 to 1, animate to a target, and draw its bar inside the padding.
 */
package com.welvoza.thinking.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View.MeasureSpec;

import com.welvoza.thinking.AppTestBase;
import com.welvoza.thinking.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The number and the bar follow the percent. */
public class ProgressViewsTest extends AppTestBase {

    @Test
    public void numberFollowsPercentSmoothly() {
        AnimTextView number = new AnimTextView(activity);
        number.setSmoothPercent(0.42f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("42", number.getText().toString());
        // 0.071 shows as "8": the 7.1 percent is rounded up, not truncated or rounded to nearest.
        number.setPercent(0.071f);
        assertEquals("8", number.getText().toString());
    }

    @Test
    public void barReadsItsAttributesAndClampsPercent() {
        MagicProgressBar bar = new MagicProgressBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.mpb_background_color, "#ff112233")
                .addAttribute(R.attr.mpb_fill_color, "#ff445566")
                .addAttribute(R.attr.mpb_percent, "0.3")
                .build());
        assertEquals(0xff112233, bar.getBackgroundColor());
        assertEquals(0xff445566, bar.getFillColor());
        assertEquals(0.3f, bar.getPercent(), 0.001f);

        // Values out of range are clamped to the nearer end, so 1.5 becomes 1 and -0.5 becomes 0.
        bar.setPercent(1.5f);
        assertEquals(1f, bar.getPercent(), 0f);
        bar.setPercent(-0.5f);
        assertEquals(0f, bar.getPercent(), 0f);
        // setSmoothPercent reaches its target only after the animation runs, so the looper is
        // advanced a second first.
        bar.setSmoothPercent(0.8f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0.8f, bar.getPercent(), 0.001f);
    }

    @Test
    public void barIsDrawnInsideItsPadding() {
        MagicProgressBar bar = new MagicProgressBar(activity);
        bar.setBackgroundColor(0xff112233);
        bar.setPadding(10, 20, 30, 40);
        bar.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        List<RectF> drawn = new ArrayList<>();
        // The canvas records each rounded rectangle in view coordinates by adding up translate
        // offsets, so padding applied by translating still shows in the result.
        bar.draw(new Canvas() {
            private float dx;
            private float dy;

            @Override
            public void translate(float x, float y) {
                dx += x;
                dy += y;
            }

            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                drawn.add(new RectF(rect.left + dx, rect.top + dy, rect.right + dx, rect.bottom + dy));
            }
        });
        // A 200 by 100 view with padding 10, 20, 30, 40 leaves 10 to 170 across (200 - 30) and 20
        // to 60 down (100 - 40). Exactly one rounded rectangle is drawn, covering that area.
        assertEquals(List.of(new RectF(10, 20, 170, 60)), drawn);
    }
}
