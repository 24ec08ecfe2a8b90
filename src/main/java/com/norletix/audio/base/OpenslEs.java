/*
 * Thin guard over the codec library's OpenSL ES playback calls. The CodecJni is fetched once when
 * the object is built; if it is null then, every call is a no-op and playstart returns -1, even if
 * the library becomes available later.
 */
package com.norletix.audio.base;

import com.norletix.audio.codec.CodecManager;
import com.norletix.audio.codec.interfaces.CodecJni;
import com.norletix.audio.interfaces.AudioDataObtain;

/**
 * OpenSL ES 播放，由编解码库的 OpenSL ES 播放实现。
 */
public class OpenslEs {
    private CodecJni codecJni = CodecManager.getInstance().getCodecJni();

    public void setAudioDataObtain(AudioDataObtain<short[]> obtain) {
        if (codecJni != null) {
            codecJni.setAudioDataObtain(obtain);
        }
    }

    /**
     * @return 0 on success, -1 without the codec library
     */
    public int process_opensles_playstart() {
        return codecJni == null ? -1 : codecJni.process_opensles_playstart();
    }

    public void process_opensles_playstop() {
        if (codecJni != null) {
            codecJni.process_opensles_playstop();
        }
    }

    public void process_opensles_putplaydata(short[] data, int len) {
        if (codecJni != null) {
            codecJni.process_opensles_putplaydata(data, len);
        }
    }
}
