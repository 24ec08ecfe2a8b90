/*
 * Owns one process-wide codec and the native encoder and decoder handles opened on it, each keyed
 * by a caller id. setCodecJni, and optionally setCodecParam, must come before init, which builds
 * the codec. Until then, opening a handle does nothing and encode or decode return -1. encode and
 * decode look up the handle by id and pass its stored type along. release closes every handle and
 * drops the codec, so a later init starts over.
 */
package com.norletix.audio.codec;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.codec.config.CodecParam;
import com.norletix.audio.codec.handler.AudioCodecImpl;
import com.norletix.audio.codec.interfaces.CodecJni;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 编解码管理类：按 id 管理编码、解码句柄。
 * Handle types: 0 = AMR, 1 = Opus, 3 = AAC, 4 = AMR-WB.
 */
public class CodecManager {

    /**
     * volatile makes the double-checked locking in getInstance sound: no thread can see the
     * reference before the constructor has finished.
     */
    private static volatile CodecManager instance;
    /**
     * Handed to the codec only inside init, so replacing it afterwards has no effect until release
     * and init run again.
     */
    private CodecParam codecParam = new CodecParam();
    private CodecJni codecJni;
    private AudioCodecImpl codec;
    private volatile boolean echoEnabled = false;
    /**
     * id -> {handle, type}
     */
    private Map<String, long[]> encodeHandles = new ConcurrentHashMap<>();
    private Map<String, long[]> decodeHandles = new ConcurrentHashMap<>();

    private CodecManager() {
    }

    public static CodecManager getInstance() {
        if (instance == null) {
            synchronized (CodecManager.class) {
                if (instance == null) {
                    instance = new CodecManager();
                }
            }
        }
        return instance;
    }

    public CodecParam getCodecParam() {
        return codecParam;
    }

    public void setCodecParam(CodecParam codecParam) {
        this.codecParam = codecParam;
    }

    /**
     * 编解码库名，由 CodecJni 的实现加载，这里只记录。
     */
    public void setJniSoName(String jniSoName) {
        MLog.i("codec so name : " + jniSoName);
    }

    public CodecJni getCodecJni() {
        return codecJni;
    }

    public void setCodecJni(CodecJni codecJni) {
        this.codecJni = codecJni;
    }

    /**
     * Requires the codec jni; a second init keeps the running codec.
     */
    public synchronized void init() {
        // A codec already present is kept, and without a CodecJni nothing is built, so handle
        // calls stay inert.
        if (codec == null && codecJni != null) {
            codec = new AudioCodecImpl(codecJni);
            codec.setParams(codecParam);
            codec.init();
        }
    }

    public synchronized void release() {
        if (codec != null) {
            // ConcurrentHashMap key sets iterate weakly consistently, so closing handles, which
            // removes them from the same map, throws no ConcurrentModificationException.
            for (String id : encodeHandles.keySet()) {
                closeEncodeHandler(id);
            }
            for (String id : decodeHandles.keySet()) {
                closeDecodeHandler(id);
            }
            // The handles are closed first because closeEncodeHandler and closeDecodeHandler
            // destroy the native handle only while codec is non-null.
            codec.release();
            codec = null;
        }
    }

    /**
     * Does nothing when the id already has an encoder.
     */
    public void openEncodeHandler(String id, int type, int rate, int opusParam) {
        if (codec != null && !encodeHandles.containsKey(id)) {
            long handle = codec.createEncodeHandle(type, rate, opusParam);
            // -1 marks a failed create; nothing is stored, so a later call for the same id tries
            // again.
            if (handle != -1) {
                encodeHandles.put(id, new long[]{handle, type});
            }
        }
    }

    public void closeEncodeHandler(String id) {
        long[] h = encodeHandles.remove(id);
        if (h != null && codec != null) {
            codec.destroyEncodeHandle(h[0], (int) h[1]);
        }
    }

    /**
     * @return encoded length, 0 or less when nothing was encoded
     */
    public int encode(String id, short[] pcm, byte[] out, int param) {
        long[] h = encodeHandles.get(id);
        if (h == null || codec == null) {
            return -1;
        }
        return codec.encoder(h[0], (int) h[1], pcm, out, param);
    }

    /**
     * Called for every packet: an open decoder of the same type is kept, one of another type is
     * replaced.
     */
    public void openDecodeHandler(String id, int type) {
        long[] h = decodeHandles.get(id);
        // && binds tighter than ||, so an open decoder of the same type returns early, and so does
        // a missing codec. For example, an id holding an Opus decoder that gets type 0 (AMR) falls
        // through: the Opus handle is destroyed and an AMR one is created.
        if (h != null && h[1] == type || codec == null || id == null) {
            return;
        }
        closeDecodeHandler(id);
        long handle = codec.createDecodeHandle(type);
        // If the new create fails, the id is left with no decoder, and decode returns -1 until a
        // later packet opens one.
        if (handle != -1) {
            decodeHandles.put(id, new long[]{handle, type});
        }
    }

    public void closeDecodeHandler(String id) {
        long[] h = id == null ? null : decodeHandles.remove(id);
        if (h != null && codec != null) {
            codec.destroyDecodeHandle(h[0], (int) h[1]);
        }
    }

    /**
     * @return decoded sample count, -1 without a decoder
     */
    public int decode(String id, byte[] in, short[] out) {
        long[] h = id == null ? null : decodeHandles.get(id);
        if (h == null || codec == null) {
            return -1;
        }
        return codec.decode(h[0], (int) h[1], in, out);
    }

    /**
     * Returns the processed frame, or the frame itself while echo cancelling is off.
     */
    public short[] echoCancellation(short[] pcm) {
        if (echoEnabled && codec != null) {
            short[] out = codec.echoCancellation(pcm);
            if (out != null) {
                return out;
            }
        }
        return pcm;
    }

    /**
     * 播放的参考数据，用于回声消除。
     */
    public void setRenderData(short[] pcm) {
        if (echoEnabled && codec != null) {
            codec.setRenderData(pcm);
        }
    }

    public void enableEcho(boolean enable) {
        echoEnabled = enable;
    }

    /**
     * @return 1 when the frame holds voice
     */
    public int vadActiveVoiceRun(short[] pcm, int len) {
        return codec == null ? -1 : codec.vadActiveVoiceRun(pcm, len);
    }
}
