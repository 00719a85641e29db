/*
 * Checks how WXEntryActivity talks to the WeChat SDK and to the game. With WeChat absent, a login
 * only raises the not-installed toast. A dynamic proxy put in the static iwxapi field records
 * every sendReq, so the second test can check the fields of the auth and mini-program requests.
 * Replies passed to onResp must turn into script calls to the game, and which call depends on
 * their state and error code.
 */
package com.welvoza.thinking.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.welvoza.thinking.AppTestBase;
import com.welvoza.thinking.enums.AppEnum;

import org.cocos2dx.javascript.activity.MainActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** WeChat login and the mini program. */
public class WXEntryActivityTest extends AppTestBase {

    @Test
    public void authWithoutWeChatSaysSo() {
        // With WeChat not installed in the test environment, authWeChat is expected only to show
        // AppEnum's not-installed message.
        WXEntryActivity.authWeChat("snsapi_userinfo", "s1");
        assertEquals(AppEnum.WX_IS_NOT_INSTALL.getMsg(), ShadowToast.getTextOfLatestToast());
    }

    /** WeChat is not here: the SDK's entry point records what would be sent to it. */
    @Test
    public void requestsGoThroughTheSdk() {
        List<BaseReq> sent = new ArrayList<>();
        // Every IWXAPI method lands in this lambda: sendReq arguments are kept in call order,
        // methods with a primitive boolean result answer true (null would throw on unboxing), and
        // all others return null.
        WXEntryActivity.iwxapi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[] {IWXAPI.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? true : null;
                });
        ShadowToast.reset(); // the start's own toast
        WXEntryActivity.authWeChat("snsapi_userinfo", "s1");
        WXEntryActivity.jumpToMini("pages/index?id=1");
        // No toast after the reset means neither call fell back to the not-installed message.
        assertNull(ShadowToast.getLatestToast());

        // Requests arrive in call order: index 0 is the login and index 1 the mini-program launch.
        SendAuth.Req auth = (SendAuth.Req) sent.get(0);
        assertEquals("snsapi_userinfo", auth.scope);
        assertEquals("s1", auth.state);
        WXLaunchMiniProgram.Req mini = (WXLaunchMiniProgram.Req) sent.get(1);
        assertEquals(AppEnum.WX_MINI_USERNAME.getMsg(), mini.userName);
        assertEquals("pages/index?id=1", mini.path);
        // 0 is the SDK's MINIPTOGRAM_TYPE_RELEASE, the released build of the mini program.
        assertEquals(0, mini.miniprogramType);
    }

    @Test
    public void answerSendsCodeForOwnStateAndErrorOtherwise() {
        // Starting a login with state s1 gives the replies below a state to be matched against.
        WXEntryActivity.authWeChat("snsapi_userinfo", "s1");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        // One Resp is reused and changed between calls: own state with ERR_OK should yield the
        // code, a foreign state "state is error", and ERR_USER_CANCEL (-2) the auth error with
        // that number.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "CODE1";
        resp.state = "s1";
        entry.onResp(resp);
        resp.state = "forged";
        entry.onResp(resp);
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.state = "s1";
        entry.onResp(resp);
        MainActivity.callbackWeChatLoginAuth("CODE2");

        // Scripts are expected in call order; both failures also go to onWechatLoginSuccess,
        // carrying the error text.
        assertEquals(List.of("window.global.onWechatCodeInfo(\"CODE1\")",
                "window.global.onWechatLoginSuccess(\"state is error\")",
                "window.global.onWechatLoginSuccess(\"auth is error: -2\")",
                "window.global.onWechatCodeInfo(\"CODE2\")"), bridge());
        assertTrue(entry.isFinishing());
    }
}
