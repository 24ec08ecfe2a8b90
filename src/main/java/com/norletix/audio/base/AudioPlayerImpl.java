/*
 * Streams PCM chunks pulled from dataObtain into an AudioTrack on its own urgent-audio-priority
 * thread. That thread creates the track and reports status 0, then loops: it pulls a chunk, slices
 * it into framesPerBuffer blocks, notifies dataListener, writes each block and sleeps 5 ms per
 * pass. stop clears running and joins the thread, which leaves the loop, releases the track and
 * reports status 1. All listeners are called on the play thread itself.
 */
package com.norletix.audio.base;

import android.media.AudioTrack;
import android.os.Process;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.utils.AudioDataUtils;

public class AudioPlayerImpl extends BaseAudioPlayer<short[]> {

    private Thread playThread;
    private AudioTrack audioTrack;
    /**
     * Set by initAudioTrack and used only as the size given to the AudioTrack constructor.
     */
    private int bufferSize;

    /**
     * Creates the track only while the field is null; releaseAudioTrack clears it, so a later
     * start builds a new one.
     */
    public void initAudioTrack() {
        if (audioTrack == null) {
            int minBufferSize = AudioTrack.getMinBufferSize(config.sampleSizeInHz, config.channelConfigPlay, config.audioFormat);
            MLog.i("sampleSizeInHz : " + config.sampleSizeInHz + ", minBufferSize : " + minBufferSize);
            // At least 1600 bytes, or minBufferSize when that is larger, since a smaller buffer
            // fails to initialise the track. For example, with 16-bit mono 1600 bytes are 800
            // samples.
            bufferSize = Math.max(1600, minBufferSize);
            audioTrack = new AudioTrack(config.streamType, config.sampleSizeInHz, config.channelConfigPlay,
                    config.audioFormat, bufferSize, config.mode);
        }
    }

    @Override
    public void start() {
        // A second start while running only logs, so at most one play thread is made per session.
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

                    initAudioTrack();//初始化
                    audioTrack.play();
                    if (listener != null) {
                        listener.onStatus(0, "audio player start", "");
                    }

                    // Every write is exactly framesPerBuffer samples, reusing one buffer across
                    // writes.
                    int minDataPlay = config.framesPerBuffer;
                    short[] readData = new short[minDataPlay];

                    while (running) {
                        short[] chunk = null;
                        try {
                            if (dataObtain != null) {
                                chunk = dataObtain.getData();
                            }

                            if (chunk != null && chunk.length > 0) {
                                // Only whole blocks are written: with framesPerBuffer 480, a
                                // 1000-sample chunk gives count 2, so samples 0 to 959 are played
                                // and the last 40 are not.
                                int count = chunk.length / minDataPlay;
                                for (int i = 0; i < count; i++) {
                                    System.arraycopy(chunk, i * minDataPlay, readData, 0, minDataPlay);
                                    if (dataListener != null) {
                                        dataListener.onData(2, readData, AudioDataUtils.computeLevel(chunk));
                                    }
                                    audioTrack.write(readData, 0, minDataPlay);
                                }
                            }

                            if (pauseRequested) {
                                onPauseRequest();
                            }
                            // The pause keeps the loop from spinning when dataObtain has nothing
                            // to give.
                            Thread.sleep(5);
                        } catch (Exception e) {
                            e.printStackTrace();
                            MLog.e("player error：", e);
                        }
                    }
                    MLog.d("audio player impl release finish");
                    releaseAudioTrack();
                    if (listener != null) {
                        listener.onStatus(1, "audio player finish", "");
                    }
                }
            });
            playThread.setName("Rtv player");
            playThread.start();
        }
    }

    private void releaseAudioTrack() {
        audioTrack.flush();
        audioTrack.stop();
        audioTrack.release();
        audioTrack = null;
        MLog.i("releaseAudioTrack finish");
    }

    @Override
    public void stop() {
        MLog.d("Audio play Handler stop");
        // The loop checks running only at the top of each pass, so join() returns once the current
        // pass ends and the track has been released.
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
