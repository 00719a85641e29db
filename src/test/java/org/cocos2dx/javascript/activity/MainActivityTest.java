/*
 * Exercises the static MainActivity methods the game calls: clipboard copy and read, app version
 * lookup and the alert dialog. Robolectric shadows record the effects: ShadowToast holds toasts,
 * ShadowPackageManager decides whether WeChat counts as installed, the application's queue of
 * started Intents shows launches, and ShadowAlertDialog exposes the dialog. Scripts sent back to
 * the game are compared through bridge() in the order they were sent.
 */
package org.cocos2dx.javascript.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.welvoza.thinking.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The bridge methods the game calls on MainActivity. */
public class MainActivityTest extends AppTestBase {

    /**
     * Clipboard service of the base class's activity; setClipboard's writes and getClipboard's
     * reads are checked against what it holds.
     */
    private ClipboardManager clipboard() {
        return (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Pops the next Intent the application started, or null when none is queued; each call
     * consumes one.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void setClipboardCopiesThenOpensWeChatOnlyWhenInstalled() throws Exception {
        // First round runs without WeChat installed: the text is copied and the toast shown, but
        // no activity starts.
        MainActivity.setClipboard("code", "ABC123");
        assertEquals("ABC123", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // Registering the WeChat launcher activity with a MAIN/LAUNCHER filter makes it
        // resolvable, so the second copy is expected to open it too.
        ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(weChat);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(weChat, launcher);
        MainActivity.setClipboard("code", "XYZ");
        Intent started = nextStarted();
        assertEquals(weChat, started.getComponent());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void getClipboardGivesTextOrEmpty() {
        // Three clipboard states: empty, a URI-only clip with no text, and plain text; only the
        // last should give a non-empty string.
        clipboard().clearPrimaryClip();
        assertEquals("", MainActivity.getClipboard());
        clipboard().setPrimaryClip(ClipData.newRawUri("link", Uri.parse("content://x/1")));
        assertEquals("", MainActivity.getClipboard());
        clipboard().setPrimaryClip(ClipData.newPlainText("code", "hello"));
        assertEquals("hello", MainActivity.getClipboard());
    }

    @Test
    public void versionInfoReachesTheGameForKnownTypesOnly() {
        // The expected 1 and 1.0.0 are the test app's versionCode and versionName; the unknown key
        // sends nothing, so only two scripts arrive.
        MainActivity.getAppVersionInfo("versionCode");
        MainActivity.getAppVersionInfo("versionName");
        MainActivity.getAppVersionInfo("other");
        assertEquals(List.of("window.globalFunction.androidVersionReturnBack(\"1\")",
                "window.globalFunction.androidVersionReturnBack(\"1.0.0\")"), bridge());
    }

    @Test
    public void alertShowsTitleMessageAndIcon() {
        // The alert must be showing with both strings and a visible icon that has a drawable in
        // android.R.id.icon.
        MainActivity.showAlertDialog("标题", "内容");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("标题", shadowOf(dialog).getTitle().toString());
        assertEquals("内容", shadowOf(dialog).getMessage().toString());
        ImageView icon = dialog.findViewById(android.R.id.icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertTrue(icon.getDrawable() != null);
    }
}
