/*
 * Holds encoded frames, up to 100, since offer drops the rest. poll releases them once enough have
 * gathered or the deadline has passed.
 */
package com.norletix.audio.model;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 编码数据缓存：缓存最少 minFrames 帧，超过 delayMs 没缓存到 minFrames 则发布。
 */
public class ByteAudioCacheData {

    private long pollDeadline = 0;
    private static int defaultMinFrames = 10;
    private static int delayMs = 200;

    private int minFrames = defaultMinFrames;
    private long putCount = 1;
    private BlockingQueue<byte[]> frameQueue = new LinkedBlockingQueue<>(100);

    public void put(byte[] data) {
        frameQueue.offer(data);
        // While the put count stays under minFrames, each put moves the deadline 200 ms out; after
        // that, only poll moves it.
        if (++putCount < minFrames) {
            pollDeadline = System.currentTimeMillis() + delayMs;
        }
    }

    public byte[] poll() {
        if (frameQueue.size() >= minFrames || System.currentTimeMillis() >= pollDeadline) {
            pollDeadline = System.currentTimeMillis();
        } else {
            return null;
        }
        byte[] poll = frameQueue.poll();
        // An empty queue resets the count, so the next burst again waits to gather frames.
        if (poll == null) {
            putCount = 0;
        }
        return poll;
    }
}
