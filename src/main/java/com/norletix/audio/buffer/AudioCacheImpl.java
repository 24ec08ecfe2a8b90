/*
 * Queues incoming audio packets and hands them out one at a time, holding output back until enough
 * packets have queued up or a packet arrived recently. add and get synchronize on the instance, so
 * a producer thread and a consumer thread can share it. setParam must be called before add,
 * because add reads the sort flag from param. In sorted mode, packets are kept in timestamp order,
 * and any packet that is not newer than the last one handed out resets the queue.
 */
package com.norletix.audio.buffer;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.interfaces.AudioCache;
import com.norletix.audio.model.AudioData;
import com.norletix.audio.model.AudioParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 音频数据缓存类，目前只支持一个用户的音频流
 *
 */

public class AudioCacheImpl implements AudioCache<AudioData, AudioData, AudioParam> {
    private List<AudioData> dataList;
    private static int initialThreshold = 3;
    private long lastTimeStamp;
    /**
     * 延时300ms输出
     */
    private int delayMs = 300;
    private volatile long expireTime = 0;
    private volatile int minSize = initialThreshold;
    private volatile int maxSize = 15;
    private AudioParam param;
    private long lastGetTime;
    private String context;

    @Override
    public void setParam(AudioParam param) {
        this.param = param;
        updateThresholds();
    }

    @Override
    public void add(AudioData data) {
        synchronized (this) {
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            context = data.getContext();
            if (param.audioBufferSortFlag) {
                addSortedData(data);
            } else {
                addUnsortedData(data);
            }
        }
    }

    private Comparator timeStampComparator = new Comparator<AudioData>() {
        @Override
        public int compare(AudioData o1, AudioData o2) {
            return (Long.valueOf(o1.getTimeStamp()).compareTo(Long.valueOf(o2.getTimeStamp())));
        }
    };

    private void addSortedData(AudioData data) {
        // lastTimeStamp is the timestamp of the last packet returned by get and starts at 0. For
        // example, after get returned timestamp 100, a packet stamped 80 or 100 is dropped, the
        // queue is emptied and lastTimeStamp is reset to 0, so a following packet at 90 is
        // accepted.
        if (data.getTimeStamp() > lastTimeStamp) {
            expireTime = System.currentTimeMillis() + delayMs;
            // Overflow guard: with maxSize 20, the queue is emptied once it already holds more
            // than 200 packets.
            if (dataList.size() > maxSize * 10) {
                MLog.i("cache too many data, clear");
                dataList.clear();
            }
            dataList.add(data);
            Collections.sort(dataList, timeStampComparator);
        } else {
            MLog.d("pass user :" + data.getContext() + ",lastGotTimeStamp = " + lastTimeStamp + ", " +
                    "curTimeStamp : " + data.getTimeStamp());
            lastTimeStamp = 0;
            dataList.clear();
        }
    }

    private void addUnsortedData(AudioData data) {
        expireTime = System.currentTimeMillis() + delayMs;
        dataList.add(data);
    }

    @Override
    public AudioData get() {
        synchronized (this) {
            if (dataList != null) {
                // A packet is served when at least minSize are queued, or when fewer are queued
                // but the last add was within delayMs. For example, unsorted 16 kHz has minSize 4
                // and delayMs 200, so two packets whose last add was 250 ms ago yield null until
                // more arrive.
                if (dataList.size() >= minSize || System.currentTimeMillis() <= expireTime) {
                    // A backlog above maxSize is discarded entirely, and this call returns null.
                    if (dataList.size() > maxSize) {
                        MLog.d("clear  user :" + context + ", cache size：" + dataList.size());
                        dataList.clear();
                    } else if (dataList.size() > 0) {
                        AudioData data = dataList.remove(0);
                        lastTimeStamp = data.getTimeStamp();
                        lastGetTime = System.currentTimeMillis();
                        return data;
                    }
                }
            }
        }
        return null;
    }

    private void updateThresholds() {
        // Worked values: sorted 8 kHz gives minSize 500 / 5 / 20 = 5 and maxSize 10, and sorted 16
        // kHz gives 10 and 20. Unsorted 8 kHz gives 5 and 25, and unsorted 16 kHz gives 200 / 5 /
        // 10 = 4 and 20. Any other rate keeps the field defaults of 300 ms, 3 and 15.
        if (param.audioBufferSortFlag) {
            switch (param.sampleSizeInHz) {
                case 8000:
                    delayMs = 500;
                    minSize = delayMs / 5 / 20;
                    maxSize = minSize * 2;
                    break;
                case 16000:
                    delayMs = 500;
                    minSize = delayMs / 5 / 10;
                    maxSize = minSize * 2;
                    break;
            }
        } else {
            switch (param.sampleSizeInHz) {
                case 8000:
                    delayMs = 500;
                    minSize = delayMs / 5 / 20;
                    maxSize = minSize * 5;
                    break;
                case 16000:
                    delayMs = 200;
                    minSize = delayMs / 5 / 10;
                    maxSize = minSize * 5;
                    break;
            }
        }

    }
}
