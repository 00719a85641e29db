/*
 * Checks that launching the app wires the shared parts to the running activity: the Bugly app id,
 * FileDownloader's application context, the static activity references in MainActivity and
 * WXEntryActivity, the WeChat API handle and the network receiver. It then checks that the two
 * toast helpers use short and long durations. Finally it checks that destroying the activity
 * unregisters the receiver.
 */
package com.welvoza.thinking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Toast;

import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.welvoza.thinking.broadcast.NetStateChangeReceiver;
import com.welvoza.thinking.enums.AppEnum;
import com.welvoza.thinking.wxapi.WXEntryActivity;

import org.cocos2dx.javascript.activity.MainActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start, and toasts. The README's start command runs this class. */
public class AppStartTest extends AppTestBase {

    @Test
    public void startWiresTheActivityIntoEveryPart() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals(AppEnum.BUGLY_LOG_APP_ID.getMsg(), CrashReport.getAppID());
        assertSame(RuntimeEnvironment.getApplication(), FileDownloadHelper.getAppContext());
        // MainActivity and WXEntryActivity each hold the very same activity instance that the
        // controller launched.
        assertSame(activity, MainActivity.app);
        assertSame(activity, WXEntryActivity.app);
        assertNotNull(WXEntryActivity.iwxapi);
        assertTrue(netReceiverRegistered());

        MainActivity.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        MainActivity.showLongToast("long hello");
        assertEquals("long hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        // Going through pause and stop before destroy mirrors a real teardown. AppTestBase.close
        // skips its own destroy once the activity is already destroyed.
        controller.pause().stop().destroy();
        assertFalse(netReceiverRegistered());
    }

    /**
     * Searches the application's registered receivers, through Robolectric's shadow, for any
     * NetStateChangeReceiver instance.
     */
    private static boolean netReceiverRegistered() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof NetStateChangeReceiver);
    }
}
