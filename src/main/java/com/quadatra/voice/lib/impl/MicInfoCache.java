/*
 * Keeps one mic entry per user id, with every method locked on this object, and a background timer
 * wipes all entries every 5 seconds while it runs. The map only exists after startCleanupTimer.
 * Before that, lookups return null and puts and removes are ignored, while buildMicQueryList
 * expects the map to be there.
 */
package com.quadatra.voice.lib.impl;

import android.os.Handler;

import com.quadatra.voice.lib.model.MicInfo;
import com.quadatra.voice.lib.model.msg.MicQueryListRes;
import com.lib.commonlib.CommonLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MicInfoCache {

    private Handler handler;
    private Runnable cleanupTask;
    private Map<String, MicInfo> micInfos;

    /**
     * Copies the current values into a new list, so later map changes do not alter the returned
     * result.
     */
    public synchronized MicQueryListRes buildMicQueryList() {
        MicQueryListRes micQueryListRes = new MicQueryListRes();
        List<MicInfo> micInfoList = new ArrayList<>();
        for (Map.Entry<String, MicInfo> micInfoEntry : micInfos.entrySet()) {
            micInfoList.add(micInfoEntry.getValue());
        }
        micQueryListRes.setMicInfoList(micInfoList);
        return micQueryListRes;
    }

    /**
     * 启动定时器清理上麦数据
     */
    public synchronized void startCleanupTimer() {
        if (micInfos == null) {
            micInfos = new HashMap<>();
        }
        // The task runs on the library's background looper; clearMicInfos takes the same lock as
        // the other methods, so a wipe never interleaves with a put.
        handler = new Handler(CommonLib.getInstance().getBackLooper());
        cleanupTask = new Runnable() {
            @Override
            public void run() {
                clearMicInfos();
                // 每5秒钟启动定时器清理
                handler.postDelayed(cleanupTask, 5000);
            }
        };
        // 延迟5秒后首次执行清理
        handler.postDelayed(cleanupTask, 5000);
    }

    /**
     * 停止清理定时器
     */
    public synchronized void stopCleanupTimer() {
        // Acts only if a timer was started. It also empties the map, which stays allocated, so
        // puts keep working after the stop.
        if (cleanupTask != null) {
            handler.removeCallbacks(cleanupTask);
            clearMicInfos();
        }
    }

    /**
     * 清空上麦信息
     */
    private synchronized void clearMicInfos() {
        if (micInfos != null) {
            micInfos.clear();
        }
    }

    public synchronized MicInfo getMicInfo(String userId) {
        if (micInfos != null) {
            return micInfos.get(userId);
        }
        return null;
    }

    public synchronized void putMicInfo(MicInfo micInfo) {
        if (micInfos != null) {
            // A second put for the same user id replaces the earlier entry.
            micInfos.put(micInfo.getUserId(), micInfo);
        }
    }

    public synchronized void removeMicInfo(String userId) {
        if (micInfos != null && micInfos.containsKey(userId)) {
            micInfos.remove(userId);
        }
    }

}
