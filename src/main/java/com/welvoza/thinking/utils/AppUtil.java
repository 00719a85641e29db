/*
 * Looks up this app's own PackageInfo with no extra flags, and returns null instead of throwing
 * when the package manager can't find it.
 */
package com.welvoza.thinking.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtil {

    // 获取本应用的包信息, 找不到时为 null
    public static PackageInfo getAppPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
