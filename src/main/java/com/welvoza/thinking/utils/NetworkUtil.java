/*
 * Maps the active network reported by ConnectivityManager to a NetworkType.
 */
package com.welvoza.thinking.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvoza.thinking.enums.NetworkType;

public class NetworkUtil {

    // 获取当前的网络类型
    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network, and a network that is present but not connected
        // all end as NETWORK_NO.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_NO;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.NETWORK_MOBILE;
            // Any other connected type, such as ethernet, falls here; the receiver test expects
            // TYPE_ETHERNET to reach the game as NETWORK_UNKNOWN.
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }
}
