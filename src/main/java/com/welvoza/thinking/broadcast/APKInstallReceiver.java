/*
 * Handles package broadcasts. When the replaced package is this app, it deletes the downloaded
 * update under FileDownloader's default save root, in the "thinking" folder, and shows a toast.
 * Restart and install actions are only logged. Added, removed and changed actions do nothing.
 */
package com.welvoza.thinking.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.welvoza.thinking.utils.FileUtil;
import com.welvoza.thinking.utils.ToastUtil;

import java.io.File;

public class APKInstallReceiver  extends BroadcastReceiver {
    private static final String TAG = "APKInstallReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "apk服务监听================");
        //安装apk提示
        //安装
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) || Intent.ACTION_PACKAGE_CHANGED.equals(intent.getAction())) {
        }
        //替换
        else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            // The data string has the form "package:" followed by the package name. Only a
            // replacement of this app's own package matches, so other apps' updates fall through
            // without any action.
            if (("package:" + context.getPackageName()).equals(intent.getDataString())) {
                //替换成功,显示提示界面
                Log.e(TAG,"===== 更新成功");
                // The folder is FileDownloader's default root plus "thinking"; FileUtil.deleteAPK
                // decides which files inside it are removed.
                FileUtil.deleteAPK(new File(FileDownloadUtils.getDefaultSaveRootPath() + File.separator + "thinking" + File.separator));
                ToastUtil.showLong("更新成功");
            }
        } else if (Intent.ACTION_PACKAGE_RESTARTED.equals(intent.getAction())) {
            Log.e(TAG,"有应用被重启");
        } else if (Intent.ACTION_PACKAGE_INSTALL.equals(intent.getAction())) {
            Log.e(TAG,"有应用被安装");
        }
    }

}
