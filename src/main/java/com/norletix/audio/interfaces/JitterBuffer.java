/*
 * Every call after audio_buffer_init takes the long handle that call returns, until
 * audio_buffer_destroy ends it.
 */
package com.norletix.audio.interfaces;

/**
 * 抖动缓冲 jni 接口 (native library).
 */
public interface JitterBuffer {

    /**
     * Packet record handed to put, get and update_delay, carrying the payload with its length,
     * timestamp and span.
     */
    class JitterBufferPackage {
        public byte[] data;
        public int len;
        public int timestamp;
        public int span;
    }

    long audio_buffer_init(int frameSize);

    void audio_buffer_destroy(long handle);

    void audio_buffer_put(long handle, JitterBufferPackage packet);

    int audio_buffer_get(long handle, JitterBufferPackage packet, int span, int[] offset);

    void audio_buffer_update_delay(long handle, JitterBufferPackage packet, int[] offset);

    void audio_buffer_tick(long handle);

    int audio_buffer_ctl(long handle, int request, int[] value);
}
