/*
 * Base game activity. On creation it hands itself to MainActivity, ToastUtil and WXEntryActivity,
 * registers the network-change receiver and subscribes as its observer. It then forwards each
 * connect or disconnect to the game script as a named event. onDestroy undoes the two
 * registrations in reverse order before the superclass tears down. The activity also resumes a
 * pending APK install when the install-permission settings screen returns.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.welvoza.thinking.broadcast.NetStateChangeObserver;
import com.welvoza.thinking.broadcast.NetStateChangeReceiver;
import com.welvoza.thinking.enums.NetworkType;
import com.welvoza.thinking.utils.Cocos2dxJavascriptUtils;
import com.welvoza.thinking.utils.ToastUtil;
import com.welvoza.thinking.utils.UpdateManager;
import com.welvoza.thinking.wxapi.WXEntryActivity;

import org.cocos2dx.javascript.activity.MainActivity;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity implements NetStateChangeObserver {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.init(this);
        ToastUtil.init(this);
        WXEntryActivity.init(this);
        // The receiver is registered before the observer is added. AppStartTest checks that it is
        // registered after start and gone after destroy.
        NetStateChangeReceiver.registerReceiver(this);
        NetStateChangeReceiver.registerObserver(this);
    }

    @Override
    protected void onDestroy() {
        NetStateChangeReceiver.unRegisterObserver(this);
        NetStateChangeReceiver.unRegisterReceiver(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UpdateManager updateManager = UpdateManager.getInstance();
        // 安装权限设置页返回后继续安装
        if (requestCode == updateManager.INSTALL_PERMISS_CODE) {
            // The result code is not checked, so any return from the settings screen retries the
            // install of the remembered apkName.
            updateManager.installAPK(updateManager.apkName);
        }
    }

    @Override
    public void onNetConnected(NetworkType networkType) {
        // The game receives the enum constant's name, for example NETWORK_WIFI, as the event
        // argument.
        Cocos2dxJavascriptUtils.runJs("onNetConnected", networkType.name());
    }

    @Override
    public void onNetDisconnected() {
        Cocos2dxJavascriptUtils.runJs("onNetDisconnected", "");
    }
}
