/*
 * Fires a Cocos2d-x custom event from Java. It builds a cc.eventManager.dispatchCustomEvent call
 * as a script string, with the event name and one string argument, and queues it to be evaluated
 * on the GL thread.
 */
package com.welvoza.thinking.utils;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class Cocos2dxJavascriptUtils {

    public static void runJs(String js, String para){
        // The script goes to runOnGLThread rather than running on the caller's thread, so it is
        // evaluated on the GL thread.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            String js;
            String para;
            @Override
            public void run() {
                Log.i("runJs-event","js:"+js);
                Log.i("runJs-para","para:"+para);
                String command = "cc.eventManager.dispatchCustomEvent('" + escapeJs(js) + "','" + escapeJs(para) + "' )";
                Log.i("command",command);
                Cocos2dxJavascriptJavaBridge.evalString(command);
            }
            // Copies both arguments into the runnable's own fields and returns the runnable, so
            // the values are fixed when it is posted.
            public Runnable setjs(String j,String p) {
                this.js=j;
                this.para=p;
                return this;
            }
        }.setjs(js, para));
    }

    // 转义后放入 JS 单引号字符串
    private static String escapeJs(String value) {
        // Backslashes are escaped first so the backslashes added for quotes are not doubled: a'b
        // becomes a\'b. A null value is turned into the text null by String.valueOf.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
