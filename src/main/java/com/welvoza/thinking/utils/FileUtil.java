/*
 * Deletes the files ending in .apk directly inside one folder. Subfolders are not searched, and
 * the match is case-sensitive.
 */
package com.welvoza.thinking.utils;

import java.io.File;

public class FileUtil {

    // 删除目录下下载的 apk, 目录不存在时不做任何事
    public static void deleteAPK(File folder) {
        File[] apks = folder.listFiles((dir, name) -> name.endsWith(".apk"));
        if (apks == null) {
            return;
        }
        for (File apk : apks) {
            // The result of delete is not checked, so a file that can't be removed is silently
            // kept.
            apk.delete();
        }
    }
}
