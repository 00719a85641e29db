/*
 * Copies plain text to the system clipboard and reads it back, using one ClipboardManager cached
 * in a static field on first use. Writes wrap the string as a single plain-text ClipData item;
 * reads return the first item's text or an empty string.
 */
package com.welvoza.thinking.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtil {
    //获取剪贴板管理器：
    private static ClipboardManager clipboardManager;

    public static ClipboardManager getInstance(Context context) {
        if (clipboardManager == null) {
            // The manager comes from whichever context is passed first and is reused on every
            // later call, whatever context those calls pass.
            clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        }
        return clipboardManager;
    }

    /**
     * 设置剪贴板内容
     * @param context
     * @param str
     */
    public static void setClipboardStr(Context context, String label, String str) {
        // 创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
        ClipData clipData = ClipData.newPlainText(label, str);
        // 把数据集设置（复制）到剪贴板
        getInstance(context).setPrimaryClip(clipData);
    }

    /**
     * 获取剪贴板内容
     * @param context
     * @return
     */
    public static String getClipboardStr(Context context) {
        ClipData clipData = getInstance(context).getPrimaryClip();
        // With no primary clip the method returns the empty string instead of null.
        if (clipData != null && clipData.getItemAt(0) != null) {
            // 非文本条目（如 URI）没有文本
            CharSequence text = clipData.getItemAt(0).getText();
            // A null text also becomes the empty string, so callers never receive null.
            return text != null ? text.toString() : "";
        }
        return "";
    }
}
