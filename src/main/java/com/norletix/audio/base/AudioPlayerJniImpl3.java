/*
 * Drives an OpenslEs instance created on each start and registers itself as its AudioDataObtain,
 * so playback samples are pulled through getData rather than pushed by a thread here. running
 * becomes true only when process_opensles_playstart returns 0. stop acts only while running: it
 * stops native playback, unregisters and drops the instance, and reports status 1.
 */
package com.norletix.audio.base;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.interfaces.AudioDataObtain;

public class AudioPlayerJniImpl3 extends BaseAudioPlayer<short[]> implements AudioDataObtain<short[]> {
    private OpenslEs openslEs;

    @Override
    public void start() {
        super.start();
        if (running) {
            MLog.i(this.getClass().getCanonicalName() + " had start");
        } else {
            // A new instance is made per start and stop drops it, so nothing is reused between
            // sessions.
            openslEs= new OpenslEs();
            if (openslEs!= null) {
                openslEs.setAudioDataObtain(this);
                int retVal = openslEs.process_opensles_playstart();
                MLog.i("audio play process_opensles_playstart retVal ： "+retVal);
                if (retVal == 0) {
                    running = true;
                    if (listener != null) {
                        listener.onStatus(0, "audio player start", "");
                    }
                } else {
                    // Failure leaves running false, so a retrying start creates a fresh instance.
                    MLog.e("process_opensles_playstart return value : " + retVal);
                    openslEs.process_opensles_playstop();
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
            if(openslEs!=null){
                openslEs.process_opensles_playstop();
                openslEs.setAudioDataObtain(null);
                openslEs = null;
                running = false;
                if (listener != null) {
                    listener.onStatus(1, "audio player finish", "");
                }

            }
        }
    }

    @Override
    public short[] getData() {
        // Forwards to dataObtain, giving null when none is set.
        if (dataObtain != null) {
            return dataObtain.getData();
        }
        return null;
    }
}
