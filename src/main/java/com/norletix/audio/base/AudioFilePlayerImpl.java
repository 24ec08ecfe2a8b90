/*
 * Plays the audio file named by dataSource through an Android MediaPlayer and reports progress to
 * the base class listeners. start registers prepared, completion and error callbacks, then
 * prepares on the calling thread and begins playback. Each callback, and the IOException path,
 * posts its report to the main looper, so listeners run on the main thread. stop releases the
 * player and clears the field, so the next start builds a new one. isWorking reads the player's
 * own playing state, and pushed samples are ignored because playback comes only from the file.
 */
package com.norletix.audio.base;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.lib.commonlib.utils.MLog;

import java.io.IOException;

/**
 * 音频文件播放实现
 */
public class AudioFilePlayerImpl extends BaseAudioPlayer<short[]> {

    private MediaPlayer mediaPlayer;
    /**
     * Bound to the main looper so listener calls land on the UI thread, whatever thread
     * MediaPlayer uses for its events.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void start() {
        super.start();
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        try {
            mediaPlayer.setDataSource(dataSource);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    MLog.d("ImAudioPlayerImpl onPrepared");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onStatus(0, "start play " + dataSource, "");
                            }
                        }
                    });
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    MLog.d("ImAudioPlayerImpl onCompletion");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onStatus(1, "finish play " + dataSource, "");
                            }
                        }
                    });
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    MLog.d("ImAudioPlayerImpl onError what :" + what + " extra : " + extra);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (errorListener != null) {
                                errorListener.onError(2, "start play " + dataSource + " error");
                            }
                        }
                    });
                    // Returning false tells MediaPlayer the error was not handled, so it goes on
                    // to call the completion listener; a failed playback therefore reports error
                    // code 2 and then status 1.
                    return false;
                }
            });
            MLog.i("mediaPlayer prepareAsync");
            // prepare() blocks until the source is ready, so start() returns only after playback
            // has begun or an IOException has been reported.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            MLog.e("ImAudioPlayerImpl error " + e.getMessage());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (errorListener != null) {
                        errorListener.onError(2, "play " + dataSource + "IOException error ");
                    }
                }
            });
        }
    }

    @Override
    public void addData(short[] data) {

    }

    @Override
    public void stop() {
        super.stop();
        if (mediaPlayer != null) {
            MLog.i("stop play : " + dataSource);
            mediaPlayer.stop();
            // Release frees the native player; nulling the field keeps isWorking false and turns a
            // later stop into a no-op until the next start.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean isWorking() {
        if (mediaPlayer == null) {
            return false;
        } else return mediaPlayer.isPlaying();
    }
}
