/*
 * Copies the log lines of one tag into a file by running logcat as a child process. setContext,
 * setLogFilePath and setLogTag must all be called before start; the process keeps writing until
 * stop destroys it.
 */
package com.lib.commonlib.log;

import android.content.Context;

import com.lib.commonlib.utils.MLog;

import java.io.File;
import java.io.IOException;

/**
 * Saves the log lines of one tag to a file under the app's files directory while it runs.
 */
public class LogStorage {
    private Context context;
    private String logFilePath;
    private String logTag;
    private Process process;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setLogFilePath(String logFilePath) {
        this.logFilePath = logFilePath;
    }

    public void setLogTag(String logTag) {
        this.logTag = logTag;
    }

    public void start() {
        File dir = new File(context.getFilesDir(), logFilePath);
        dir.mkdirs();
        try {
            // -s with the tag keeps only that tag's lines, -v time prefixes each with a timestamp,
            // and output goes to <tag>.log in that folder, replacing any earlier file.
            process = new ProcessBuilder("logcat", "-v", "time", "-s", logTag)
                    .redirectOutput(new File(dir, logTag + ".log")).start();
        } catch (IOException e) {
            MLog.e("log storage start error", e);
        }
    }

    public void stop() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }
}
