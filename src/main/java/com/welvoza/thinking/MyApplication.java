/*
 * Sets up process-wide services when the app process starts. The constructor stores the instance
 * in a static field so any code can get a Context through getAppContext. onCreate then starts
 * Bugly crash reporting and configures FileDownloader.
 */
package com.welvoza.thinking;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.tencent.bugly.crashreport.CrashReport;
import com.welvoza.thinking.enums.AppEnum;
import com.welvoza.thinking.utils.LogUtil;

public class MyApplication extends Application {
    private static final String TAG = "MyApplication";


    public static final String PARAM_VIDEO_URL_KEY = "video_url";

    public static final String PARAM_VIDEO_KEY = "video_key";

    public static final String PARAM_VIDEO_JUMP_KEY = "video_jump";



    /**
     * Passed to Bugly's initCrashReport as its debug flag.
     */
    public static boolean isDebug = true; //是否为调试模式
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Setting the field here, not in onCreate, means getAppContext returns this instance as soon
     * as it exists, before onCreate runs.
     */
    public MyApplication() {
        appContext = this;
    }

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();
        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = LogUtil.getProcessName(android.os.Process.myPid());
        // Bugly is started in every process. Uploading is switched on only when the process name
        // equals the package name, or when LogUtil returns null for the name.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // 设置是否为上报进程
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        // 初始化Bugly
        CrashReport.initCrashReport(context, AppEnum.BUGLY_LOG_APP_ID.getMsg(), isDebug, strategy);
        Log.e(TAG, "当前进程名： packageName: "+packageName+", processName: "+processName);


        // Runs after Bugly is set up. Both timeouts are in milliseconds, so 15_000 gives 15
        // seconds to connect and 15 seconds for each read.
        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15_000) // set connection timeout.
                        .readTimeout(15_000)) // set read timeout.
                ).commit();
    }





}
