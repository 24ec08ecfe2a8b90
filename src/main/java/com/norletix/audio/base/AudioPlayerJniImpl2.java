/*
 * Starts native OpenSL ES playback on the shared CodecJni and registers itself as that codec's
 * AudioDataObtain, so samples are pulled through getData rather than by a thread of its own.
 * running is set only when process_opensles_playstart returns 0, and stop undoes the start only
 * while running is true. getData passes each request on to the dataObtain set on this player.
 */
package com.norletix.audio.base;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.codec.CodecManager;
import com.norletix.audio.codec.interfaces.CodecJni;
import com.norletix.audio.interfaces.AudioDataObtain;

public class AudioPlayerJniImpl2 extends BaseAudioPlayer<short[]> implements AudioDataObtain<short[]> {
    private CodecJni codecJni ;

    @Override
    public void start() {
        // super.start() runs before the running check, so it also runs on a repeated start.
        super.start();
        if (running) {
            MLog.i(this.getClass().getCanonicalName() + " had start");
        } else {
            codecJni = CodecManager.getInstance().getCodecJni();
            if (codecJni != null) {
                codecJni.setAudioDataObtain(this);
                int retVal = codecJni.process_opensles_playstart();
                MLog.i("audio play process_opensles_playstart retVal ： "+retVal);
                if (retVal == 0) {
                    running = true;
                    if (listener != null) {
                        listener.onStatus(0, "audio player start", "");
                    }
                } else {
                    MLog.e("process_opensles_playstart return value : " + retVal);
                    // On failure running stays false, so a later stop does nothing and a new start
                    // can try again.
                    codecJni.process_opensles_playstop();
                    if (errorListener != null) {
                        errorListener.onError(2, "init audio play error");
                    }
                }
            } else {
                MLog.e("record  codecJni is null");
                if (errorListener != null) {
                    errorListener.onError(2, "play  codecJni is null");
                }
            }
        }
    }

    @Override
    public void addData(short[] data) {

    }

    @Override
    public void stop() {
        super.stop();
        MLog.d("Audio play Handler stop");
        if(running){
            if(codecJni!=null){
                codecJni.process_opensles_playstop();
                // Unregistering clears the codec's reference to this player before the field is
                // dropped.
                codecJni.setAudioDataObtain(null);
                codecJni = null;
                running = false;
                if (listener != null) {
                    listener.onStatus(1, "audio player finish", "");
                }

            }
        }
    }

    @Override
    public short[] getData() {
        // Gives null when no source has been set on this player.
        if (dataObtain != null) {
            return dataObtain.getData();
        }
        return null;
    }
}
