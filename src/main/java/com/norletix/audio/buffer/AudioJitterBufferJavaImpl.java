/*
 * Buffers encoded packets per user context: addBuffer creates a cache for a context, addData
 * routes each packet to the cache of its context, and getData pulls one packet from every cache
 * into a shared list. obtain and cache keep a pool of ByteAudioData objects so callers can reuse
 * packets instead of allocating new ones. The cache map is a ConcurrentHashMap and the pool is
 * guarded by its own lock, so each can be reached from different threads.
 */
package com.norletix.audio.buffer;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.interfaces.IAudioBuffer;
import com.norletix.audio.model.AudioData;
import com.norletix.audio.model.AudioParam;
import com.norletix.audio.model.ByteAudioData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Java 抖动缓冲：每个用户一个 AudioCacheImpl，getData 每次每个用户最多输出一个数据包，从不返回 null。
 */
public class AudioJitterBufferJavaImpl implements
        IAudioBuffer<ByteAudioData, List<ByteAudioData>, ByteAudioData, AudioParam> {
    /**
     * Keyed by context string; because the map is concurrent, caches added or removed during a
     * getData pass throw nothing, though that pass may or may not see them.
     */
    private Map<String, AudioCacheImpl> caches = new ConcurrentHashMap<>();
    private AudioParam param;
    private List<ByteAudioData> outputList = new ArrayList<>();
    private final List<ByteAudioData> dataPool = new ArrayList<>();

    @Override
    public void init() {
        caches.clear();
    }

    @Override
    public void release() {
        MLog.d("java jitter buffer release");
        caches.clear();
    }

    @Override
    public void setParam(AudioParam param) {
        this.param = param;
    }

    @Override
    public void addBuffer(String context) {
        if (context != null && !caches.containsKey(context)) {
            AudioCacheImpl cache = new AudioCacheImpl();
            // The cache takes the param held at the moment it is made; a later setParam call
            // doesn't reach caches that already exist.
            cache.setParam(param);
            caches.put(context, cache);
        }
    }

    @Override
    public void removeBuffer(String context) {
        if (context != null) {
            caches.remove(context);
        }
    }

    /**
     * Packets of a user without a buffer are dropped.
     */
    @Override
    public void addData(ByteAudioData data) {
        AudioCacheImpl cache = data.getContext() == null ? null : caches.get(data.getContext());
        if (cache != null) {
            cache.add(data);
        }
    }

    /**
     * The list is reused by the next call.
     */
    @Override
    public List<ByteAudioData> getData() {
        outputList.clear();
        for (AudioCacheImpl cache : caches.values()) {
            AudioData data = cache.get();
            if (data != null) {
                outputList.add((ByteAudioData) data);
            }
        }
        return outputList;
    }

    @Override
    public ByteAudioData obtain() {
        synchronized (dataPool) {
            // Takes from the end so the ArrayList shifts nothing; an empty pool yields a fresh
            // object.
            return dataPool.isEmpty() ? new ByteAudioData() : dataPool.remove(dataPool.size() - 1);
        }
    }

    /**
     * Takes a decoded packet back for obtain().
     */
    @Override
    public void cache(ByteAudioData data) {
        synchronized (dataPool) {
            dataPool.add(data);
        }
    }
}
