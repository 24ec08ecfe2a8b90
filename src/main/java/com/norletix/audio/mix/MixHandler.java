/*
 * Keeps one AudioCacheData per context string and mixes whatever each one releases. addData routes
 * a frame to its context's cache, creating the cache on first sight; getMixData polls every cache
 * once, sums the frames it gets through Mix and returns null when none is ready. removeData and
 * removeAllData drop caches together with the frames still queued in them.
 */
package com.norletix.audio.mix;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.model.AudioParam;
import com.norletix.audio.model.ShortAudioData;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MixHandler {

    private Map<String, AudioCacheData> cacheMap = new ConcurrentHashMap<>();
    private AudioParam audioParam;
    /**
     * Reused by every getMixData call and cleared at its start; the mix returned is a new array,
     * not this list.
     */
    ArrayList<short[]> mixList = new ArrayList<>();

    public MixHandler(AudioParam audioParam) {
        this.audioParam = audioParam;
    }

    public void addData(ShortAudioData audioData) {
        try {
            if (cacheMap.get(audioData.getContext()) == null) {
                AudioCacheData audioCacheData = new AudioCacheData();
                audioCacheData.put(audioData.getData());
                cacheMap.put(audioData.getContext(), audioCacheData);
            } else {
                cacheMap.get(audioData.getContext()).put(audioData.getData());
            }
        } catch (Exception e) {
            MLog.e("error " + e);
            e.printStackTrace();
        }
    }

    public short[] getMixData() {
        mixList.clear();
        try {
            for (String userId : cacheMap.keySet()) {
                AudioCacheData data = cacheMap.get(userId);
                if (data != null) {
                    short[] polled = data.poll();
                    if (polled != null) {
                        mixList.add(polled);
                    }
                }
            }
            if (mixList.size() > 0) {
                // Mixes framesPerBuffer samples, so every polled frame must hold at least that
                // many; a shorter one throws, is logged below and yields null.
                return Mix.mixAudio(mixList, audioParam.framesPerBuffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e("混音异常：" + e);
        }
        return null;

    }

    public void removeData(String userId) {
        MLog.i("移除混音用户数据：" + userId);
        cacheMap.remove(userId);
    }

    public void removeAllData() {
        cacheMap.clear();
    }
}
