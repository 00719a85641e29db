/*
 * Connects the WeChat open SDK to the Cocos2d-x JavaScript layer for login, mini-program launch
 * and share results. init must run first, because authWeChat, jumpToMini and the activity
 * callbacks all use the static iwxapi and app. authWeChat stores the state it sends. When WeChat
 * reopens this activity, handleIntent passes the result to onResp, which checks that state and
 * evaluates a JavaScript callback on the GL thread before finishing.
 */
package com.welvoza.thinking.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welvoza.thinking.enums.AppEnum;
import com.welvoza.thinking.utils.ToastUtil;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";
    public static IWXAPI iwxapi; //微信接口类
    public static AppActivity app;
    /**
     * Holds the state sent with the last auth request, for comparison with the state in the auth
     * response.
     */
    public static String state;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(TAG, "============================= WXEntryActivity init =============================");

        // Hands the launching intent to the SDK, which calls back onReq or onResp on this handler.
        iwxapi.handleIntent(getIntent(), this);
    }

    /**
     * 初始化wx接口类
     */
    public static void init(AppActivity app) {
        WXEntryActivity.app = app;
        iwxapi = WXAPIFactory.createWXAPI(WXEntryActivity.app, AppEnum.WX_AUTH_APP_ID.getMsg(), true);
    }

    /**
     * 微信授权回调登录
     */
    public static void authWeChat(String scope, String state) {
        Log.e(TAG, "============================= weChat auth begin =============================");

        if (iwxapi != null && !iwxapi.isWXAppInstalled()) {
            app.runOnUiThread(() -> ToastUtil.showShort(AppEnum.WX_IS_NOT_INSTALL.getMsg()));
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = scope;
        req.state = state;
        // Kept statically so the activity instance created for the response can compare against
        // it.
        WXEntryActivity.state = state;
        System.out.println("============================== auth message scope:" + req.scope + ", state:" + req.state);
        //调用api接口，发送数据到微信
        iwxapi.sendReq(req);
    }

    /**
     * 跳转到小程序
     */
    public static void jumpToMini(String path) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = AppEnum.WX_MINI_USERNAME.getMsg(); // 填小程序原始id
        // An empty or null path leaves req.path unset.
        if (!TextUtils.isEmpty(path)) req.path = path;  //拉起小程序页面的可带参路径
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        iwxapi.sendReq(req);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent before the SDK reads it; the
        // zero transitions suppress the window animation.
        setIntent(intent);
        iwxapi.handleIntent(intent, this);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.e(TAG, "============================== wx callback onReq: openid:" + baseReq.openId + ", transaction:" + baseReq.transaction);
    }

    @Override
    public void onResp(BaseResp resp) {

        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            if (resp instanceof SendAuth.Resp) {
                Log.e(TAG, "============================= weChat auth onResp =============================");
                SendAuth.Resp authResp = (SendAuth.Resp) resp;
                // A state different from the one sent reports "state is error" to the JavaScript
                // login handler instead of passing on the code.
                if (!authResp.state.equals(state)) {
                    Log.e(TAG, "============================= weChat state error =============================");
                    // JavaScript is evaluated through runOnGLThread, the thread the Cocos2d-x
                    // script engine runs on.
                    app.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString("window.global.onWechatLoginSuccess(\"state is error\")"));
                } else {
                    Log.e(TAG, "============================= weChat auth callback javaScript code =============================");
                    app.runOnGLThread(() -> {
                        Log.e(TAG, "callback code received");
                        // The code is placed between escaped quotes to form a string argument.
                        // Example: code abc evaluates window.global.onWechatCodeInfo("abc").
                        Cocos2dxJavascriptJavaBridge.evalString("window.global.onWechatCodeInfo(\"" + authResp.code + "\")");
                    });
                }
            } else if (resp instanceof SendMessageToWX.Resp) {
                Log.e(TAG, "============================= weChat share callback =============================");
            } else if (resp instanceof WXLaunchMiniProgram.Resp) {
                Log.e(TAG, "============================= weChat jump mini onResp =============================");
                WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
                String extraData = launchMiniProResp.extMsg; // 对应小程序组件 <button open-type="launchApp"> 中的 app-parameter 属性
                Log.e(TAG, "========================= jump to wx mini: " + String.format("openid=%s\nextMsg=%s\nerrStr=%s", launchMiniProResp.openId, extraData, launchMiniProResp.errStr));
            }
        } else if (resp instanceof SendAuth.Resp) {
            // A failed auth response reports its error code; failed share or mini-program
            // responses only finish.
            app.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString("window.global.onWechatLoginSuccess(\"auth is error: " + resp.errCode + "\")"));
        }
        // Every response closes the activity, whatever its type or result.
        finish();
    }
}
