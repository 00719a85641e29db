/*
 * Shows toasts through one static Toast that is reused, updating its text and duration instead of
 * building a new toast each time. The overloads without a Context use the activity stored by init,
 * and they do nothing until init has been called.
 */
package com.welvoza.thinking.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

import org.cocos2dx.javascript.AppActivity;

public class ToastUtil {
    private static Toast toast;
    private static AppActivity app;

    public static void init( AppActivity activity){
        app = activity;
    }

    @SuppressLint("ShowToast")
    public static void showToast(Context context, String content, int duration) {
        if (toast == null) {
            // The first context given is bound to the shared toast; contexts passed on later calls
            // are ignored.
            toast = Toast.makeText(context, content, duration);
        } else {
            // Later calls change the existing toast, so repeated messages reuse one Toast object
            // rather than stacking new ones.
            toast.setText(content);
            toast.setDuration(duration);
        }
        toast.show();
    }

    public static void showShort(String content){
        // Before init has set the activity, the message is silently dropped.
        if(app == null) return ;
        showShort(app,content);
    }

    public static void showLong(String content){
        if(app == null) return ;
        showLong(app,content);
    }

    public static void showShort(Context context, String content) {
        showToast(context, content, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String content) {
        showToast(context, content, Toast.LENGTH_LONG);
    }

}
