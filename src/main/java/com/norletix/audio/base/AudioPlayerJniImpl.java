/*
 * Feeds PCM chunks pulled from dataObtain to the native OpenSL ES player of the shared CodecJni on
 * its own urgent-audio-priority thread. The thread starts native playback and reports status 0. It
 * then copies each chunk, hands the copy to process_opensles_putplaydata, writes it to an
 * AudioTrack if one exists, and sleeps 5 ms per pass. When running is cleared the thread stops
 * native playback and reports status 1; a failed start or a missing codec reports error 2 instead.
 * stop clears running and joins the thread.
 */
package com.norletix.audio.base;

import android.media.AudioTrack;
import android.os.Process;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.codec.CodecManager;
import com.norletix.audio.codec.interfaces.CodecJni;

public class AudioPlayerJniImpl extends BaseAudioPlayer<short[]> {

    private Thread playThread;
    private AudioTrack audioTrack;
    private int bufferSize;

    @Override
    public void start() {
        // A repeated start while running only logs.
        if (running) {
            MLog.i(this.getClass().getCanonicalName() + " had start");
        } else {
            running = true;
            super.start();
            playThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                    MLog.d("audio play start run() tid=" + Thread.currentThread().getId());

                    CodecJni codecJni = CodecManager.getInstance().getCodecJni();
                    if (codecJni != null) {
                        // Any non-zero result counts as failure: native playback is stopped again
                        // and error 2 is reported, with no status 0.
                        int retVal = codecJni.process_opensles_playstart();
                        MLog.i("audio play process_opensles_playstart");
                        if (retVal == 0) {
                            if (listener != null) {
                                listener.onStatus(0, "audio player start", "");
                            }
                            // The try encloses the whole loop, so an exception ends playback,
                            // after which native playback is still stopped and status 1 reported.
                            try {
                                short[] readData = new short[config.framesPerBuffer];
                                while (running) {
                                    short[] chunk = null;
                                    if (dataObtain != null) {
                                        chunk = dataObtain.getData();
                                    }

                                    if (chunk != null && chunk.length > 0) {
                                        int len = chunk.length;
                                        // Each chunk is copied into a new array of the same
                                        // length, so the native side and the track get a buffer
                                        // that dataObtain does not hold.
                                        short[] chunkCopy = new short[len];
                                        System.arraycopy(chunk, 0, chunkCopy, 0, chunk.length);
                                        codecJni.process_opensles_putplaydata(chunkCopy, len);
                                        // audioTrack stays null unless initAudioTrack has been
                                        // called, so by default only the native player receives
                                        // data.
                                        if (audioTrack != null) {
                                            audioTrack.write(chunkCopy, 0, len);
                                        }
                                    }

                                    if (pauseRequested) {
                                        onPauseRequest();
                                    }
                                    Thread.sleep(5);
                                }
                            } catch (Exception e) {
                                MLog.e("play audio error", e);
                            }
                            MLog.i("record process_opensles_playstop");
                            codecJni.process_opensles_playstop();
                            MLog.d("audio player impl release finish");
                            if (listener != null) {
                                listener.onStatus(1, "audio player finish", "");
                            }
                        } else {
                            MLog.e("process_opensles_playstart return value : " + retVal);
                            codecJni.process_opensles_playstop();
                            if (errorListener != null) {
                                errorListener.onError(2, "init audio play error");
                            }
                        }
                    } else {
                        // With no codec nothing starts; releaseAudioTrack checks for null, so it
                        // does nothing when no track was created.
                        MLog.e("record  codecJni is null");
                        if (errorListener != null) {
                            errorListener.onError(2, "play  codecJni is null");
                        }
                        releaseAudioTrack();
                    }
                }
            });
            playThread.setName("Rtv player");
            playThread.start();
        }
    }

    @Override
    public void stop() {
        MLog.d("Audio play Handler stop");
        // Clearing running ends the loop at its next check; join() then waits until native
        // playback is stopped and status 1 reported.
        running = false;
        super.stop();
        resume();
        if (playThread != null) {
            try {
                playThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a track of a fixed 1600 bytes only while the field is null and starts it playing at
     * once.
     */
    public void initAudioTrack() {
        if (audioTrack == null) {
            AudioTrack.getMinBufferSize(config.sampleSizeInHz, config.channelConfigPlay, config.audioFormat);
            bufferSize = 1600;
            audioTrack = new AudioTrack(config.streamType, config.sampleSizeInHz, config.channelConfigPlay,
                    config.audioFormat, bufferSize, config.mode);
            audioTrack.play();
        }
    }

    private void releaseAudioTrack() {
        if (audioTrack != null) {
            audioTrack.flush();
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }

    @Override
    public void addData(short[] data) {

    }
}
