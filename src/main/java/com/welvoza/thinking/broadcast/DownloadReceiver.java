/*
 * Waits for a DownloadManager broadcast that reports one download id. When the id matches, it
 * opens the system package installer on the named APK in the app's external Downloads directory.
 * The id and file name are final, so each instance serves exactly one download.
 */
package com.welvoza.thinking.broadcast;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.welvoza.thinking.R;

import java.io.File;

/**
 * 下载接收类
 */
public class DownloadReceiver extends BroadcastReceiver {
    private static final String TAG = "DownloadReceiver";
    private final long downloadId;
    private final String apkName;

    /**
     * A broadcast without EXTRA_DOWNLOAD_ID yields -1 in onReceive, so such a broadcast only
     * matches if downloadId is -1.
     */
    public DownloadReceiver(long downloadId, String apkName) {
        this.downloadId = downloadId;
        this.apkName = apkName;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 接收下载广播，接受不到说明是其他应用的下载请求
        Log.e(TAG, "================= 接收下载监听广播 downloadId:" + downloadId );
        // The id this receiver was told to wait for must match the one DownloadManager reports.
        if (downloadId == intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)) {
            // 安装应用，这里干脆写死，有需要做成自适应即可
            Intent install = new Intent(Intent.ACTION_VIEW);
            // apkName must be the file name the download was saved under in this app's external
            // Downloads directory, because no other location is tried.
            File apkFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName);
            if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
                install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                install.setDataAndType(FileProvider.getUriForFile(context,context.getString(R.string.welvoza_apk_install_file_provider), apkFile), "application/vnd.android.package-archive");
            } else {
                install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }
            // Required because a receiver's Context is not an Activity; starting an activity from
            // it without a new task fails.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(install);
        }
    }
}
