/*
 * Buffers one source's 16-bit frames in a queue bounded at 100 and releases them only once
 * minFrames are queued or a short wait has passed. put queues a frame and, while fewer than
 * minFrames puts are counted, pushes the poll deadline delayMs ahead; poll hands out a frame when
 * either condition holds.
 */
package com.norletix.audio.mix;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioCacheData {

    private long lastPutTime;
    private long pollDeadline = 0;
    private static int defaultMinFrames = 10;
    private static int delayMs = 200;

    private int minFrames = defaultMinFrames;//最少缓存数据
    private long putCount = 1;
    private int bufferState = 0;
    private BlockingQueue<short[]> frameQueue = new LinkedBlockingQueue<>(100);
    private AtomicBoolean started = new AtomicBoolean(false);

    public void put(short[] data) {
        //缓存最少minFrames帧数据，超过delayMs没缓存到minFrames，则发布
        lastPutTime = System.currentTimeMillis();
        // offer drops the frame when 100 are already queued.
        frameQueue.offer(data);
        if (++putCount < minFrames) {
            pollDeadline = System.currentTimeMillis() + delayMs;
        }
    }

    public short[] poll() {
        if (frameQueue.size() >= minFrames || System.currentTimeMillis() >= pollDeadline) {
            pollDeadline = System.currentTimeMillis();
        } else {
            return null;
        }
        short[] poll = frameQueue.poll();
        if (poll == null) {
            // An empty queue restarts the count at 0, so the next nine puts each push the deadline
            // again.
            putCount = 0;
            return null;
        } else {
            return poll;
        }
    }
}
