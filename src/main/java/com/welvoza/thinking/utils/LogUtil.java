/*
 * Looks up a process name by pid. It reads the first line of /proc/<pid>/cmdline, trims it, and
 * returns null if the file cannot be read.
 */
package com.welvoza.thinking.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class LogUtil {

    //    获取进程号对应的进程名
    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            // A null line (empty file) or an empty line is returned as is, without trimming.
            if (!TextUtils.isEmpty(processName)) {
                // trim also strips trailing NUL separators, because it removes every leading and
                // trailing character at or below U+0020.
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }


}
