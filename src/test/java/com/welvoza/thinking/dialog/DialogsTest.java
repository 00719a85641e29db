/*
 * Exercises the app's three dialog kinds on the launched activity. The loading dialog is checked
 * for its message, its visible indicator, closing on Back, and hiding the indicator on dismiss.
 * UIHelper's warning dialog is checked for its fixed title and labels, its single-button variant,
 * and closing from either button. The download progress dialog is checked for how its circle and
 * number follow anim and setProgress.
 */
package com.welvoza.thinking.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.liulishuo.magicprogresswidget.MagicProgressCircle;
import com.welvoza.thinking.AppTestBase;
import com.welvoza.thinking.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Loading, message and download progress dialogs. */
public class DialogsTest extends AppTestBase {

    /**
     * Reads a TextView's text from a dialog by id; a missing view or a view of another type fails
     * the test.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void loadingShowsMessageAndIndicatorUntilBack() {
        UIHelper.showDialogForLoading(activity, "加载中");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("加载中", text(dialog, R.id.tv_loading_msg));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.indicator_d).getVisibility());
        // dispatchKeyEvent returns true when the Back press is handled, and the dialog must then
        // no longer be showing.
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(dialog.isShowing());

        LoadingDialog loading = new LoadingDialog(activity);
        loading.show();
        View indicator = loading.findViewById(R.id.indicator_d);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        loading.dismiss();
        // The indicator found while the dialog was showing is checked again after dismiss and must
        // then be GONE.
        assertEquals(View.GONE, indicator.getVisibility());
    }

    @Test
    public void warningHasOneOrTwoButtonsEachClosingIt() {
        UIHelper.showWarmDialog(activity, "更新失败", false);
        Dialog twoButtons = ShadowDialog.getLatestDialog();
        assertEquals("消息提示", text(twoButtons, R.id.tv_title));
        assertEquals("更新失败", text(twoButtons, R.id.tv_message));
        assertEquals("确定", text(twoButtons, R.id.btn_positive));
        assertEquals("下次再说", text(twoButtons, R.id.btn_negtive));
        // The negative button also closes the dialog, so UIHelper's listener must dismiss on both
        // buttons, since CommonDialog itself does not.
        twoButtons.findViewById(R.id.btn_negtive).performClick();
        assertFalse(twoButtons.isShowing());

        UIHelper.showWarmDialog(activity, "更新失败", true);
        Dialog single = ShadowDialog.getLatestDialog();
        // With the single flag set, the negative button is GONE, so the positive button is the
        // only way to close the dialog.
        assertEquals(View.GONE, single.findViewById(R.id.btn_negtive).getVisibility());
        single.findViewById(R.id.btn_positive).performClick();
        assertFalse(single.isShowing());
    }

    @Test
    public void progressFollowsAnimAndCappedProgressButNotDuringAnim() {
        DownProgressDialog dialog = new DownProgressDialog(activity);
        dialog.show();
        MagicProgressCircle circle = dialog.findViewById(R.id.pro_mpc);
        dialog.anim(50);
        dialog.setProgress(0.9f); // dropped: the animation runs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // anim(50) ends at half a circle, and the number shows the percent as a whole number. The
        // 0.9 sent during the animation left no trace.
        assertEquals(0.5f, circle.getPercent(), 0.001f);
        assertEquals("50", text(dialog, R.id.pro_tv));

        // A value above 1 is capped, so 1.3 shows as a full circle and "100".
        dialog.setProgress(1.3f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, circle.getPercent(), 0.001f);
        assertEquals("100", text(dialog, R.id.pro_tv));

        // updateMessage switches the caption to the download-done string.
        dialog.updateMessage();
        assertEquals(activity.getString(R.string.tv_down_done), text(dialog, R.id.tv_down));
    }
}
