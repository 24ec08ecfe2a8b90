/*
 * Writes recorded audio bytes to a local file, either from byte arrays through a FileOutputStream
 * or from ByteBuffers through its FileChannel. Callers set the path, enable storage, then open,
 * write and close. While storage is disabled, open does nothing, so the stream stays null and
 * every later write is skipped. Each failure is reported through the error callback with code 0, 1
 * or 2, but only when a callback is set and the current thread is not interrupted.
 */
package com.norletix.audio.base;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.interfaces.AudioErrorCallback;
import com.norletix.audio.interfaces.IAudioStrorage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 音频本地存储
 *
 */
public class AudioStrorageImpl implements IAudioStrorage {
    private String filePath;
    private boolean enabled = false;
    private File file;
    private FileOutputStream outputStream;
    private FileChannel fileChannel;
    protected AudioErrorCallback audioErrorCallback;

    @Override
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public void enable(boolean enable) {
        this.enabled = enable;
    }

    @Override
    public void open() {
        if (!enabled) {
            return;
        }
        // With enabled true, filePath must already be set. An existing file at that path is
        // deleted, so each recording starts from an empty file.
        file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            if (audioErrorCallback != null && !Thread.currentThread().isInterrupted()) {
                MLog.e("createNewFile问题异常 ", e);
                audioErrorCallback.onError(0, "create audio file error");
            }
            // Returning here leaves outputStream and fileChannel null, so both write methods
            // become no-ops.
            return;
        }
        try {
            outputStream = new FileOutputStream(file);
            fileChannel = outputStream.getChannel();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (audioErrorCallback != null && !Thread.currentThread().isInterrupted()) {
                MLog.e("FileOutputStream问题异常 ", e);
                audioErrorCallback.onError(1, "create audio file outstream " +
                        "error");
            }
        }
    }

    @Override
    public void close() {
        if (outputStream != null) {
            try {
                outputStream.close();
                // Cleared only after a successful close, so later writes are ignored.
                outputStream = null;
                fileChannel = null;
                MLog.i("保存录音文件：" + file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
                if (audioErrorCallback != null && !Thread.currentThread().isInterrupted()) {
                    MLog.e("close异常 ", e);
                    audioErrorCallback.onError(2, "close outstream error");
                }
            }
        }
    }

    @Override
    public void write(byte[] data) {
        // Writes are skipped for a null array and once the calling thread is interrupted.
        if (outputStream != null && data != null && !Thread.currentThread().isInterrupted()) {
            try {
                outputStream.write(data);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed write closes the stream; if that close succeeds, the cleared fields
                // make all following writes no-ops.
                close();
                if (audioErrorCallback != null && !Thread.currentThread().isInterrupted()) {
                    MLog.e("write error ", e);
                    audioErrorCallback.onError(2, "write data error");
                }
            }
        }
    }

    @Override
    public void write(ByteBuffer buff) {
        if (fileChannel != null) {
            try {
                // FileChannel.write may write only part of the remaining bytes, so it is repeated
                // until a call writes nothing or the thread is interrupted. A call writes nothing
                // once buff has no bytes remaining.
                while (true) {
                    int res = fileChannel.write(buff);
                    if (res == 0) {
                        break;
                    }
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                close();
                if (audioErrorCallback != null && !Thread.currentThread().isInterrupted()) {
                    MLog.e("write error ", e);
                    audioErrorCallback.onError(2, "write data error");
                }
            }
        }
    }

    @Override
    public void setAudioErrorCallback(AudioErrorCallback errorCallback) {
        this.audioErrorCallback = errorCallback;
    }

    @Override
    public boolean isWorking() {
        return false;
    }
}
