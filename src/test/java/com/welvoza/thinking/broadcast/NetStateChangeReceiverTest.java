/*
 * Drives the network-change receiver with faked active networks and checks which events reach the
 * game script, as read back from the bridge log. The first WiFi broadcast only sets a known
 * starting type. The log is cleared after it, so later events are compared against WiFi.
 */
package com.welvoza.thinking.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.welvoza.thinking.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/** Network changes reach the game once per change of type. */
public class NetStateChangeReceiverTest extends AppTestBase {

    /**
     * Sets the shadow ConnectivityManager's active network (null for none), broadcasts
     * CONNECTIVITY_ACTION, and idles the main looper so the receiver has run before the next step.
     */
    private void network(Integer type) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String event(String name, String type) {
        // Rebuilds the script text that runJs logs, including the space before the closing
        // parenthesis.
        return "cc.eventManager.dispatchCustomEvent('" + name + "','" + type + "' )";
    }

    @Test
    public void observersHearEachChangeOfTypeOnce() {
        network(ConnectivityManager.TYPE_WIFI); // a known type to start from
        ShadowLog.clear();
        NetStateChangeReceiver.registerObserver(activity); // twice: still told once

        network(ConnectivityManager.TYPE_WIFI);
        network(ConnectivityManager.TYPE_MOBILE);
        network(ConnectivityManager.TYPE_MOBILE);
        network(null);
        network(ConnectivityManager.TYPE_ETHERNET);
        // Of the five broadcasts, the repeated WiFi and the second mobile produce nothing. Mobile,
        // no network and ethernet each produce one event, with ethernet reported as
        // NETWORK_UNKNOWN.
        assertEquals(List.of(event("onNetConnected", "NETWORK_MOBILE"), event("onNetDisconnected", ""),
                event("onNetConnected", "NETWORK_UNKNOWN")), bridge());
    }
}
