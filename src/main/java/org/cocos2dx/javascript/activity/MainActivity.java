/*
 * Static methods that expose native features (toasts, clipboard, video playback, update download,
 * version queries and dialogs) and call back into JavaScript. init must store the AppActivity
 * first, because every method reaches the UI or GL thread through the static app. UI work is
 * posted with runOnUiThread, and results go back by evaluating a global JavaScript function on the
 * GL thread. getClipboard alone returns its value directly, blocking until the UI thread has read
 * it.
 */
package org.cocos2dx.javascript.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.welvoza.thinking.MyApplication;
import com.welvoza.thinking.R;
import com.welvoza.thinking.utils.AppUtil;
import com.welvoza.thinking.utils.ClipboardUtil;
import com.welvoza.thinking.utils.ToastUtil;
import com.welvoza.thinking.utils.UpdateManager;
import com.welvoza.thinking.wxapi.WXEntryActivity;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import java.util.concurrent.CountDownLatch;

public class MainActivity extends AppActivity {

    //开发统一TAG, 方便筛选
    private static final String TAG =  "MainActivityT";
    public static String state; // 微信授权的state值
    /**
     * Shared by every static method here and null until init runs.
     */
    public static AppActivity app; //java调用js都用此类
    /**
     * Written on the UI thread and read by the waiting caller in getClipboard.
     */
    private static String copyStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ToastUtil.showLong("init app");
    }

    /**
     * 保存AppActivity, 供java调用js时使用
     *
     * @param app
     */
    public static void init(AppActivity app) {
        MainActivity.app = app;
    }

    /**
     * 提示框
     * @param msg
     */
    public static void showToast(String msg){
        Log.e(TAG, "===================================================== showToast: " + msg);
        app.runOnUiThread(() -> ToastUtil.showShort(msg));
    }

    /**
     * 增强的提示框
     * @param msg
     */
    public static void showLongToast(String msg){
        Log.e(TAG, "===================================================== showLongToast: " + msg);
        app.runOnUiThread(() -> ToastUtil.showLong(msg));
    }

    /**
     * 设置粘贴板
     *
     * @param label
     * @param txt
     */
    public static void setClipboard(String label, String txt) {
        // Copies the text, shows a toast, then posts a second task that launches WeChat, so the
        // launch runs after the copy.
        app.runOnUiThread(() -> {
            ClipboardUtil.setClipboardStr(app, label, txt);
            ToastUtil.showLong("已复制");

            // 启动微信
            app.runOnUiThread(() -> {
                Intent launchIntent = app.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                // When the package manager gives no launch intent for that package, the text stays
                // copied and nothing is launched.
                if (launchIntent == null) {
                    // 微信未安装
                    return;
                }
                // 一个意图对象，用这个去初始化微信
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER); //对分类的具体定义
                // The launch intent's component is reused in a fresh main/launcher intent with
                // NEW_TASK, so the app opens in its own task as if started from the launcher.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(launchIntent.getComponent()); //点击应用时候的activity
                app.startActivity(intent);
            });
        });
    }

    /**
     * 获取粘贴板的消息
     * @return
     */
    public static String getClipboard (){
        // Cleared first so that a failed or interrupted read returns null rather than an earlier
        // result.
        copyStr = null;
        // 等待UI线程读取完粘贴板后再返回
        CountDownLatch latch = new CountDownLatch(1);
        // Posts through WXEntryActivity.app and waits on the latch, so the caller must not itself
        // be on the UI thread. The finally counts down even if the read throws, so await always
        // returns.
        WXEntryActivity.app.runOnUiThread(() -> {
            try {
                copyStr = ClipboardUtil.getClipboardStr(app);
            } finally {
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            // On interrupt the flag is restored and whatever copyStr holds, possibly null, is
            // returned.
            Thread.currentThread().interrupt();
        }
        return copyStr;
    }

    /**
     * 播放视频
     * @param videoUrl 视频地址
     * @param unionKey 视频的key
     */
    public static void playVideo(String videoUrl, String unionKey, String videoJump){
        app.runOnUiThread(() -> {
            Intent videoPlayer = new Intent(app, VideoPlayerActivity.class);
            videoPlayer.putExtra(MyApplication.PARAM_VIDEO_URL_KEY, videoUrl);
            videoPlayer.putExtra(MyApplication.PARAM_VIDEO_KEY, unionKey);
            videoPlayer.putExtra(MyApplication.PARAM_VIDEO_JUMP_KEY, videoJump);
            app.startActivity(videoPlayer);
        });
    }

    /**
     * apk 版本更新检测
     * @param downUrl
     */
    public static void updateAPKVersion(String code, String downUrl) {
        // An empty or null URL does nothing; code is only logged.
        if (!TextUtils.isEmpty(downUrl)) {
            app.runOnUiThread(() -> {
                Log.e(TAG, "检测更新: " + "versionCode:"+ code+", downUrl: " + downUrl);
                UpdateManager.getInstance().fileDown(downUrl);
            });
        }
    }

    /**
     * 获取app一些原生信息，例如:版本
     */
    public static void getAppVersionInfo(String type) {
        PackageInfo infos = AppUtil.getAppPackageInfo(app);
        Log.e(TAG, "=================== 获取app版本原生信息");
        // No callback is sent when the package info is null or when type matches neither name.
        if (infos != null) {
            if ("versionCode".equals(type)) { // 获取程序代码版本号
                // API 28 and later report the long version code; older releases use the int field.
                long versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                        infos.getLongVersionCode() : infos.versionCode;
                app.runOnGLThread(()-> {
                    Log.e(TAG, "callback version code: " + versionCode);
                    // Both types reply through androidVersionReturnBack, so the caller must know
                    // which one it asked for. Example: versionName 1.2 evaluates
                    // androidVersionReturnBack("1.2").
                    Cocos2dxJavascriptJavaBridge.evalString("window.globalFunction.androidVersionReturnBack(\""+versionCode+"\")");
                });
            }
            if ("versionName".equals(type)) { // 获取程序版本名
                String versionName = infos.versionName;
                app.runOnGLThread(()-> {
                    Log.e(TAG, "callback version name: " + versionName);
                    Cocos2dxJavascriptJavaBridge.evalString("window.globalFunction.androidVersionReturnBack(\""+versionName+"\")");
                });
            }
        }
    }


    /**
     * 显示对话框
     */
    public static void showAlertDialog(String title, String postStr) {
        app.runOnUiThread(() -> {
            // The dialog has a title, a message and the launcher icon but no buttons.
            AlertDialog alertDialog = new AlertDialog.Builder(app).create();
            alertDialog.setTitle(title); // 添加标题
            alertDialog.setMessage(postStr); // 信息
            alertDialog.setIcon(R.mipmap.ic_launcher);
            alertDialog.show();
        });
    }

    /**
     * 微信登录或者授权
     */
    public static void callbackWeChatLoginAuth(String code) {
        // Runs through WXEntryActivity.app, so WXEntryActivity.init must have run; JavaScript
        // receives the same call as a successful auth in WXEntryActivity.onResp.
        WXEntryActivity.app.runOnGLThread(()-> {
            Log.e(TAG, "callback code received");
            Cocos2dxJavascriptJavaBridge.evalString("window.global.onWechatCodeInfo(\""+code+"\")");
        });
    }

    /**
     * 播放视频事件回调
     */
    public static void callbackVideoPlay(String key) {
        app.runOnGLThread(()-> {
            Log.e(TAG, "callback video key: " + key);
            Cocos2dxJavascriptJavaBridge.evalString("window.globalFunction.androidVideoEventReturnBack(\""+key+"\")");
        });
    }
}
