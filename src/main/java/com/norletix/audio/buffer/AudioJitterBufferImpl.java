/*
 * Keeps one jitter buffer handle per context string, feeds each context's packets into its own
 * buffer, and on each getData call pulls at most one frame per context and returns them together.
 * init must run before addData accepts anything, and addBuffer must have created a context's
 * handle before that context's packets are kept; packets for unknown contexts are dropped. Frames
 * taken from the jitter buffers pass through a per-context ByteAudioCacheData before being wrapped
 * in pooled ByteAudioData objects. Those objects and their byte arrays go back to the pools inside
 * the same getData call, so they stay valid only until the next call. Jitter buffer puts and gets
 * share one lock object, while the pools and output list have no locking.
 */
package com.norletix.audio.buffer;

import android.text.TextUtils;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.base.AudioStrorageImpl;
import com.norletix.audio.interfaces.IAudioBuffer;
import com.norletix.audio.interfaces.JitterBuffer;
import com.norletix.audio.model.AudioParam;
import com.norletix.audio.model.ByteAudioCacheData;
import com.norletix.audio.model.ByteAudioData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 使用jittr buffer库对数据进行缓存、输出
 * 除初始化外，目前必须在同一线程使用
 *
 */

public class AudioJitterBufferImpl implements
        IAudioBuffer<ByteAudioData,List<ByteAudioData>,ByteAudioData,AudioParam> {
    private JitterBuffer jitterBuffer;
    private Map<String, Long> bufferHandles = new ConcurrentHashMap<>();
    private volatile String lock = "lock";
    private boolean initialized = false;
    private Map<String, Byte> voiceEncodeTypes = new ConcurrentHashMap<>();


    public AudioJitterBufferImpl(JitterBuffer jitterBuffer) {
        this.jitterBuffer = jitterBuffer;
    }

    @Override
    public void init() {
        try {
            initialized = true;
        } catch (Exception e) {
            e.printStackTrace();
            initialized = false;
        }
    }

    @Override
    public void release() {
        MLog.d("jitter buffer release");
        // Destroys every handle and drops all cached packets. audioStorage is closed too, which
        // does nothing when no stream was opened.
        if (initialized) {
            audioStorage.close();
            for (Map.Entry<String, Long> entry : bufferHandles.entrySet()) {
                jitterBuffer.audio_buffer_destroy(entry.getValue());
            }
            bufferHandles.clear();
            cacheDataMap.clear();
        }
    }

    private int frameSize;
    private Map<String, Integer> frameSizes = new ConcurrentHashMap<>();

    private void destroyBuffer(String context) {
        // An unknown context is a no-op. A known one also loses its stored encode type, frame
        // size and cached packets.
        if (bufferHandles.get(context) != null) {
            jitterBuffer.audio_buffer_destroy(bufferHandles.get(context));
            bufferHandles.remove(context);
            voiceEncodeTypes.remove(context);
            frameSizes.remove(context);
            cacheDataMap.remove(context);
        }
    }

    @Override
    public ByteAudioData obtain() {
        return new ByteAudioData();
    }

    @Override
    public void addData(ByteAudioData data) {
        if (!initialized) {
            return;
        }
        Long bufferHandle = bufferHandles.get(data.getContext());
        if (bufferHandle != null) {
            putPacket(bufferHandle, data);
        }
    }

    /**
     * One package object is reused for every put, and its fields are overwritten on each call.
     */
    private JitterBuffer.JitterBufferPackage packageForPut;

    private void putPacket(long bufferHandle, ByteAudioData data) {
        if (packageForPut == null) {
            packageForPut = new JitterBuffer.JitterBufferPackage();
        }
        packageForPut.data = data.getData();
        packageForPut.len = packageForPut.data.length;
        lastDataLength = packageForPut.data.length;
        // The cast applies to the sum, and the result is then multiplied by the length: a 320-byte
        // packet with timeStamp 5 gets (320 + 5) * 320 = 104000.
        packageForPut.timestamp = (int) (data.getData().length + data.getTimeStamp()) * packageForPut.len;
        packageForPut.span = packageForPut.len;
        // The context's encode type and last frame length are remembered here; getData copies the
        // encode type onto each output frame.
        voiceEncodeTypes.put(data.getContext(), data.getVoiceEncodeType());
        frameSizes.put(data.getContext(), packageForPut.data.length);
        synchronized (lock) {
            jitterBuffer.audio_buffer_put(bufferHandle, packageForPut);
        }
    }

    JitterBuffer.JitterBufferPackage packageForGet;

    /**
     * @return nullable
     */
    private byte[] getPacket(long bufferHandle, String context) {
        byte[] returnData = null;
        if (packageForGet == null) {
            packageForGet = new JitterBuffer.JitterBufferPackage();
            // 320 bytes is the receive capacity, the same as the frame size that addBuffer passes
            // to audio_buffer_init.
            packageForGet.data = new byte[320];
        }
        // len is reset to the full capacity before each get, because the previous get may have
        // changed it to the length of the frame it returned.
        packageForGet.len = packageForGet.data.length;
        synchronized (lock) {
            int result = jitterBuffer.audio_buffer_get(bufferHandle, packageForGet, packageForGet.len, null);
            // Data comes out only for a zero result with a positive length. The frame is copied
            // into a pooled array because packageForGet.data is reused on the next call.
            if (result == 0) {
                if (packageForGet.len > 0) {
                    returnData = obtainBytes(packageForGet.len);
                    System.arraycopy(packageForGet.data, 0, returnData, 0, returnData.length);
                }
            }
            // The delay update and the tick run on every call, whether or not a frame came out.
            jitterBuffer.audio_buffer_update_delay(bufferHandle, null, null);
        }
        synchronized (lock) {
            jitterBuffer.audio_buffer_tick(bufferHandle);
        }
        return returnData;
    }

    private Map<Integer, ArrayList<byte[]>> listPool = new HashMap<>();

    private byte[] obtainBytes(int len) {
        // Arrays are pooled by exact length. The first array in the pool is reused if there is
        // one; otherwise a new one is allocated.
        ArrayList<byte[]> pool = listPool.get(len);
        if (pool == null) {
            pool = new ArrayList<>();
            listPool.put(len, pool);
        }
        byte[] data = null;
        if (pool.size() > 0) {
            data = pool.remove(0);
        } else {
            data = new byte[len];
        }
        return data;
    }

    /**
     * 回收缓存的局部变量池
     */
    private void recycleBytes(int len, byte[] data) {
        // The pool has no size limit; getData returns arrays here once they have been placed in
        // the output list.
        ArrayList<byte[]> pool = listPool.get(len);
        if (pool == null) {
            pool = new ArrayList<>();
            listPool.put(len, pool);
        }
        pool.add(data);
    }

    private Map<String, ByteAudioCacheData> cacheDataMap = new ConcurrentHashMap<>();
    private AudioStrorageImpl audioStorage = new AudioStrorageImpl();

    private volatile int lastDataLength = 0;
    int counter = 0;

    private ArrayList<ByteAudioData> outputList = new ArrayList<>();
    private ArrayList<ByteAudioData> dataPool = new ArrayList<>();

    @Override
    public List<ByteAudioData> getData() {
        ByteAudioData outputData;
        outputList.clear();
        try {
            long handle = 0;
            // Step one draws at most one frame from each jitter buffer and appends it to that
            // context's cache, creating the cache on first use.
            for (Map.Entry<String, Long> entry : bufferHandles.entrySet()) {
                handle = entry.getValue();
                byte[] packet = getPacket(handle, entry.getKey());
                if (packet != null) {
                    ByteAudioCacheData cacheData = cacheDataMap.get(entry.getKey());
                    if (cacheData == null) {
                        cacheData = new ByteAudioCacheData();
                        cacheDataMap.put(entry.getKey(), cacheData);
                    }
                    cacheData.put(packet);
                }
            }
            // Step two takes one cached frame per context into a pooled ByteAudioData; a context
            // with an empty cache contributes nothing.
            for (String context : cacheDataMap.keySet()) {
                ByteAudioCacheData byteAudioCacheData = cacheDataMap.get(context);
                if (byteAudioCacheData != null) {
                    byte[] packet = byteAudioCacheData.poll();
                    if (packet != null) {
                        if (dataPool.size() > 0) {
                            outputData = dataPool.remove(0);
                        } else {
                            outputData = new ByteAudioData();
                        }
                        outputData.setData(packet);
                        outputData.setContext(context);
                        outputData.setVoiceEncodeType(voiceEncodeTypes.get(context));
                        outputList.add(outputData);
                    }
                }
            }

            String names = "";
            // Objects and arrays go back to their pools before the list is returned, so the next
            // getData call may overwrite them; callers must finish with the list first.
            for (ByteAudioData audioData : outputList) {
                dataPool.add(audioData);
                // recycle data array
                recycleBytes(audioData.getData().length, audioData.getData());
                names += ": " + audioData.getContext();
            }
            if (!TextUtils.isEmpty(names)) {
                MLog.d("users " + names);
            }
            // An empty list means no frame was ready; null means an exception occurred.
            return outputList;
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e("mix data error " + e.getMessage());
            return null;
        }

    }

    @Override
    public void addBuffer(String context) {
        if (bufferHandles.get(context) == null) {
            // A context that already has a handle is left unchanged. A new handle gets a 320-byte
            // frame size, and audio_buffer_ctl is called with request 0 and a value of ten frames,
            // 320 * 10 = 3200.
            frameSize = 320;
            MLog.d("initJitterWithId : " + context + " ,frameSize : " + frameSize);
            long bufferHandle = jitterBuffer.audio_buffer_init(frameSize);
            jitterBuffer.audio_buffer_ctl(bufferHandle, 0,
                    new int[]{frameSize *
                            10});
            bufferHandles.put(context, bufferHandle);
        }
    }

    @Override
    public void removeBuffer(String context) {
        destroyBuffer(context);
    }

    @Override
    public void cache(ByteAudioData data) {

    }

    @Override
    public void setParam(AudioParam audioParam) {

    }
}
