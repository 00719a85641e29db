/*
 * Downloads an update APK and starts its installation, by one of two paths that share a single
 * instance. fileDown saves through FileDownloader into a fixed thinking folder and sends progress
 * and completion to mUpdateProgressHandler, which drives the dialog and the install. down uses the
 * system DownloadManager and writes into the app's external downloads folder. Its progress comes
 * from a ContentObserver, and a DownloadReceiver registered for ACTION_DOWNLOAD_COMPLETE handles
 * completion. unRegisterReceiver releases both, and down calls it before each new request.
 */
package com.welvoza.thinking.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.welvoza.thinking.R;
import com.welvoza.thinking.broadcast.DownloadReceiver;
import com.welvoza.thinking.dialog.DownProgressDialog;
import com.welvoza.thinking.dialog.UIHelper;

import java.io.File;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.activity.MainActivity;

/**
 * 更新APK
 */
public class UpdateManager {
    /**
     * Created on the first getInstance call and returned on every call after that.
     */
    private static UpdateManager INSTANCE;
    public String apkName;
    private static final String TAG = "UpdateManager";
    /**
     * Stays -1 until down enqueues a request; the observer's query filters on it.
     */
    private long downloadId = -1;
    /**
     * The id returned by FileDownloader's start, used by deleteSingle to clear the task record.
     */
    private int downTaskId = -1;
    private AppActivity appActivity;
    private DownloadManager downloadManager;
    private DownProgressDialog downProgressDialog;
    private DownloadReceiver downloadReceiver;
    private APKDownloadObserver downloadObserver;
    /**
     * True from downloadListener until unRegisterReceiver removes the receiver.
     */
    private boolean isRegister = false;
    /**
     * The trailing separator marks a folder; fileDown passes it with pathAsDirectory true, so the
     * file name comes from the download itself.
     */
    private String mSinglePath = FileDownloadUtils.getDefaultSaveRootPath() + File.separator + "thinking" + File.separator;
    private String mSaveFolder = FileDownloadUtils.getDefaultSaveRootPath() + File.separator + "thinking";
    /**
     * 安装权限的请求码
     */
    public int INSTALL_PERMISS_CODE = 1000;


    public static UpdateManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UpdateManager();
            return INSTANCE;
        }
        return INSTANCE;
    }

    public UpdateManager() {
        // MainActivity.app must already be set before the first getInstance, because the activity
        // is captured once here and never refreshed.
        appActivity =  MainActivity.app;
    }


    public void fileDown(String url) {
        Log.e(TAG, "======================== 下载到" + url + " mSinglePath: " + mSinglePath + ", mSaveFolder: " + mSaveFolder);
        // The dialog is created once and reused by both fileDown and down, so only the first
        // caller's anim value takes effect.
        if (downProgressDialog == null) {
            downProgressDialog = new DownProgressDialog(appActivity);
            downProgressDialog.setCanceledOnTouchOutsideStatus(false);
            downProgressDialog.anim(100);
        }
        //屏幕常亮
        appActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // setCallbackProgressTimes limits progress callbacks to at most 300 for the whole
        // download, and the speed figure is refreshed at least 400 ms apart.
        downTaskId =
                FileDownloader.getImpl().create(url)
                        .setPath(mSinglePath, true)
                        .setCallbackProgressTimes(300)
                        .setMinIntervalUpdateSpeed(400)
                        .setListener(new FileDownloadSampleListener() {
                            @Override
                            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                Log.e(TAG, "========== 开始下载 pending taskId:" + task.getId() + ",soFarBytes:" + soFarBytes + ",totalBytes:" + totalBytes + ",percent:" + (soFarBytes * 1.0f / totalBytes));
                            }

                            @Override
                            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                int taskId = task.getId();
                                // A fraction from 0 to 1, for example 512 of 2048 bytes gives
                                // 0.25; it is boxed as a Float for the handler.
                                float percent = soFarBytes * 1.0f / totalBytes;
                                Log.e(TAG, "========== 下载进度 progress" + " taskId:" + taskId + ", soFarBytes:" + soFarBytes + ", totalBytes:" + totalBytes +
                                        ", percent:" + percent + ",speed:" + task.getSpeed());
                                // Progress is posted to the handler rather than applied here, so
                                // the dialog is updated on the handler's looper.
                                Message message = mUpdateProgressHandler.obtainMessage();
                                message.what = 1;
                                message.obj = percent;
                                mUpdateProgressHandler.sendMessage(message);
                            }

                            @Override
                            protected void blockComplete(BaseDownloadTask task) {
                                Log.e(TAG, "=========== blockComplete taskId:" + task.getId()
                                        + ", filePath:" + task.getPath() + ", fileName:" + task.getFilename() + ", speed:" + task.getSpeed() + ",isReuse:" + task.reuse());
                                // Completion is signalled from here rather than from completed;
                                // message 2 carries the file name the install step needs.
                                Message message = mUpdateProgressHandler.obtainMessage();
                                message.what = 2;
                                message.obj = task.getFilename();
                                mUpdateProgressHandler.sendMessage(message);
                            }

                            @Override
                            protected void completed(BaseDownloadTask task) {
                                Log.e(TAG, "========== 完成下载 completed taskId:" + task.getId() + ", isReuse:" + task.reuse());
                            }

                            @Override
                            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                int taskId = task.getId();
                                double percent = 1.0d * soFarBytes / totalBytes;
                                Log.e(TAG, "========== 下载暂停 paused taskId:" + taskId + ", soFarBytes:" + soFarBytes + ", totalBytes:" + totalBytes +
                                        ", percent:" + percent);
                            }

                            @Override
                            protected void error(BaseDownloadTask task, Throwable exception) {
                                Log.e(TAG, "========== 下载出错 error taskId:" + task.getId() + ", e:" + exception.getLocalizedMessage());
                                // On failure the dialog, the keep-screen-on flag and the download
                                // all end here, and the user is told to check the network.
                                downProgressDialog.dismiss();
                                appActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                UIHelper.showWarmDialog(appActivity, "更新失败, 请检查网络是否正常!", true);
                            }

                            @Override
                            protected void warn(BaseDownloadTask task) {
                                Log.e(TAG, "========== 已存在相同下载 warn taskId:" + task.getId());
                            }
                        }).start();

        Log.e(TAG, "任务id：" + downTaskId);
        // The dialog is shown only after the task has been started.
        downProgressDialog.show();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that first calls getInstance,
     * since this field is set during construction.
     */
    @SuppressLint("HandlerLeak")
    private Handler mUpdateProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //下载中设置进度
                    float percent = (float) msg.obj;
                    downProgressDialog.setProgress(percent);
                    break;
                case 2:
                    //下载完成
                    downProgressDialog.updateMessage();
                    downProgressDialog.dismiss();
                    apkName = msg.obj.toString();
                    // On Android O and later, installing needs the unknown-sources permission.
                    // Without it the user is sent to that settings screen for this package, and no
                    // install is attempted here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        boolean isInstall = appActivity.getPackageManager().canRequestPackageInstalls();
                        if (isInstall) {
                            installAPK(apkName);
                        } else {
                            Uri packageURI = Uri.parse("package:" + appActivity.getPackageName());
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                            appActivity.startActivityForResult(intent, INSTALL_PERMISS_CODE);
                        }
                    } else {
                        Log.e(TAG, "< 8.0 安装");
                        installAPK(apkName);
                    }
                    break;
            }
        }
    };

    /**
     * Returns early only when mSaveFolder is empty.
     */
    public void deleteSingle() {
        if (TextUtils.isEmpty(mSaveFolder)) {
            return;
        }

        // 清除数据库中的任务记录
        boolean deleteDataBase = FileDownloader.getImpl().clear(downTaskId, mSaveFolder);
        File single = new File(mSinglePath);
        boolean delate = false;
        if (single.exists()) {
            // File.delete removes the folder only if it is empty at this point.
            delate = single.delete();
        }
        Log.e(TAG, "delete_single file,deleteDataBase:" + deleteDataBase + ",mSinglePath:" + mSinglePath + ",delate:" + delate);

        // The temporary file path is derived from mSinglePath and deleted whether or not it
        // exists.
        String tempPath = FileDownloadUtils.getTempPath(mSinglePath);
        new File(tempPath).delete();
    }

    public void installAPK(String apkName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(mSinglePath, apkName);
        // Returns silently if the downloaded file is missing, leaving the keep-screen-on flag set.
        if (!file.exists()) return;
        Log.e(TAG, "================= 开始安装");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.e(TAG, "============== 7.0 安装");
            // From Android N on, the installer gets a content URI from the FileProvider whose
            // authority is a string resource, plus read permission on that URI. Older versions get
            // a plain file URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(appActivity, appActivity.getString(R.string.welvoza_apk_install_file_provider), file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.e(TAG, "============== 8.0 安装");
                //先判断是否有安装一切来源的权限
                boolean haveInstallPermission = appActivity.getPackageManager().canRequestPackageInstalls();
                // Without the permission, the user is sent to the general unknown-sources settings
                // and the method returns without installing.
                if (!haveInstallPermission) {
                    Intent intent1 = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appActivity.startActivity(intent1);
                    return;
                }
            }
        } else {
            Log.e(TAG, "================ < 6.0 安装");
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appActivity.startActivity(intent);
        //取消屏幕常亮
        appActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**
     * 通过系统APP 下载最新APK
     *
     * @param url
     */
    public void down(String url) {
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "更新失败, 下载地址为空!");
            return;
        }
        if (downloadManager == null) {
            downloadManager = (DownloadManager) appActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle("下载");
        request.setDescription(appActivity.getString(R.string.app_name) + "下载中...");
        // A millisecond timestamp prefix gives each download a different file name in the app's
        // external downloads folder.
        String apkName = System.currentTimeMillis() + "_thinking.apk";
        request.setDestinationInExternalFilesDir(appActivity, Environment.DIRECTORY_DOWNLOADS, apkName);
        // Dropping any earlier receiver and observer first keeps at most one of each registered.
        unRegisterReceiver();
        //将下载请求加入下载队列
        downloadId = downloadManager.enqueue(request);
        downloadObserver = new APKDownloadObserver(null);
        // 注册下载进度监听器
        appActivity.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, downloadObserver);
        downloadListener(apkName);
        if (downProgressDialog == null) {
            downProgressDialog = new DownProgressDialog(appActivity);
            downProgressDialog.setCanceledOnTouchOutsideStatus(false);
            downProgressDialog.anim(0);
        }
        downProgressDialog.show();
    }

    /**
     * 下载完成广播 安装
     */
    private void downloadListener(String apkName) {
        //注册广播接收器
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The receiver gets the id and file name of this request, so it can match the completion
        // broadcast and find the APK.
        downloadReceiver = new DownloadReceiver(downloadId, apkName);
        appActivity.registerReceiver(downloadReceiver, filter);
        Log.e(TAG, "=============================== 注册下载服务");
        isRegister = true;
    }

    private int getTotalColum(AppActivity appActivity) {
        DownloadManager.Query query = new DownloadManager.Query();
        //任务的id
        query.setFilterById(downloadId);
        DownloadManager downloadManager = (DownloadManager) appActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(query);
        if (cursor != null && cursor.moveToFirst()) {
            //下载任务的总大小
            return cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
        }
        return -1;
    }

    public boolean isRegister() {
        return isRegister;
    }

    /**
     * 取消广播订阅和下载进度监听
     */
    public void unRegisterReceiver() {
        if (downloadReceiver != null) {
            appActivity.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
            isRegister = false;
        }
        if (downloadObserver != null) {
            appActivity.getContentResolver().unregisterContentObserver(downloadObserver);
            downloadObserver = null;
        }
    }

    /**
     * 通过查询 DownloadManager 返回的 cursor 获取当前下载进度
     */
    class APKDownloadObserver extends ContentObserver {

        public APKDownloadObserver(Handler handler) {
            super(handler);
        }

        /**
         * Reads this request's row and sets the dialog to bytes so far divided by the total; for
         * example, 3145728 of 12582912 bytes gives 0.25.
         */
        @TargetApi(24)
        @Override
        public void onChange(boolean selfChange) {
            Log.e(TAG, "=============================== 下载进度监听");
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cursor = downloadManager.query(query);
            if (cursor == null) {
                return;
            }
            if (cursor.moveToFirst()) {
                int totalColumn = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int currentColumn = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                int totalSize = cursor.getInt(totalColumn);
                int currentSize = cursor.getInt(currentColumn);
                float percent = (float) currentSize / totalSize;
                Log.e(TAG, "=============================== 进度, totalSize:" + totalSize + ", currentSize: " + currentSize + ", float:" + percent);
                downProgressDialog.setProgress(percent);
            }
        }
    }
}
