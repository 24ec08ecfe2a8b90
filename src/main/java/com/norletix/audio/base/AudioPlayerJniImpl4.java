/*
 * Pushes PCM chunks pulled from dataObtain into a fresh OpenslEs instance on its own
 * urgent-audio-priority thread. The thread starts native playback and reports status 0. While
 * running is true it passes each non-empty chunk, at full length, to process_opensles_putplaydata,
 * and calls onPauseRequest when a pause is requested. Leaving the loop stops native playback and
 * reports status 1; a non-zero start result reports error 2 instead. stop clears running and joins
 * the thread.
 */
package com.norletix.audio.base;

import android.os.Process;

import com.lib.commonlib.utils.MLog;

public class AudioPlayerJniImpl4 extends BaseAudioPlayer<short[]> {

    private Thread playThread;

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

                    // The instance is local to the play thread, so native playback is started and
                    // stopped on that thread only.
                    OpenslEs openslEs = new OpenslEs();
                    int retVal = openslEs.process_opensles_playstart();
                    MLog.i("audio play process_opensles_playstart");
                    if (retVal == 0) {
                        if (listener != null) {
                            listener.onStatus(0, "audio player start", "");
                        }
                        try {
                            short[] readData = new short[config.framesPerBuffer];
                            // Each pass waits only as long as getData and putplaydata take; there
                            // is no sleep between passes.
                            while (running) {
                                short[] chunk = null;
                                if (dataObtain != null) {
                                    chunk = dataObtain.getData();
                                }

                                if (chunk != null && chunk.length > 0) {
                                    openslEs.process_opensles_putplaydata(chunk, chunk.length);
                                }

                                if (pauseRequested) {
                                    onPauseRequest();
                                }
                            }
                        } catch (Exception e) {
                            MLog.e("play audio error", e);
                        }
                        MLog.i("record process_opensles_playstop");
                        openslEs.process_opensles_playstop();
                        MLog.d("audio player impl release finish");
                        if (listener != null) {
                            listener.onStatus(1, "audio player finish", "");
                        }
                    } else {
                        MLog.e("process_opensles_playstart return value : " + retVal);
                        openslEs.process_opensles_playstop();
                        if (errorListener != null) {
                            errorListener.onError(2, "init audio play error");
                        }
                    }
                }
            });
            playThread.setName("audio player impl Thread");
            playThread.start();
        }
    }

    @Override
    public void stop() {
        MLog.d("Audio play Handler stop");
        // join() returns only after the thread has stopped native playback and reported status 1,
        // or error 2.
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

    @Override
    public void addData(short[] data) {

    }
}
