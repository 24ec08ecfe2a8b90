/*
 * File sink for audio bytes or ByteBuffers between open and close; failures go to
 * AudioErrorCallback, whose codes cover create, open and write.
 */
package com.norletix.audio.interfaces;

import java.nio.ByteBuffer;

/**
 * 音频存储接口
 */
public interface IAudioStrorage {
    void setFilePath(String filePath);

    String getFilePath();

    void enable(boolean enable);

    void open();

    void close();

    void write(byte[] data);

    void write(ByteBuffer buff);

    void setAudioErrorCallback(AudioErrorCallback errorCallback);

    boolean isWorking();
}
