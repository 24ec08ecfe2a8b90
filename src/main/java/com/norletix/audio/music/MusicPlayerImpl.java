/*
 * Plays the first track of a media file by decoding it on its own thread with MediaExtractor and
 * MediaCodec, turning each decoded buffer into 16-bit samples with stereo folded to one channel.
 * start creates the thread, which runs initDecoder, initAudioTrack and decode in that order and
 * then releases both; stop clears playFlag, wakes a paused loop and joins the thread. Each frame
 * is written to an AudioTrack on the voice call stream or, when internalPlayFlag is off, first
 * handed to musicDataCallback and adjusted with volume factor 0. Status codes go straight to
 * playListener, while playStatusListener and progress callbacks are posted to the main looper.
 */
package com.norletix.audio.music;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.model.AudioData;
import com.norletix.audio.model.ShortAudioData;
import com.norletix.audio.utils.AudioDataUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MusicPlayerImpl implements MusicPlayer {
    /**
     * 超时时间
     * 1ms=1000
     * 10ms=10000
     */
    private static final int TIMEOUT_US = 1000;
    private MediaExtractor mMediaExtractor;
    private MediaCodec mDecoder;
    private MediaCodec.BufferInfo mBufferInfo;
    /**
     * Stays -1 until initDecoder reads a rate; initAudioTrack creates no track while it is -1.
     */
    private int mSampleRate = -1;
    private int mBufferSizeInBytes;
    private AudioTrack mAudioTrack;
    private volatile Thread playThread;
    /**
     * Written by start, stop and the play thread's end and read by the decode loop, hence
     * volatile; it stays true from start until the thread finishes.
     */
    private volatile boolean playFlag = false;
    private final Object pause = new Object();
    private boolean pauseFlag = false;
    private Handler handler;
    private ByteBuffer[] mInputByteBuffers;
    private ByteBuffer[] mOutputByteBuffers;
    private byte[] decodeBytePcm;
    private short[] pcmData;
    private String filePath;
    private MusicDataCallback musicDataCallback;
    private AudioData audioData;
    /**
     * Called directly on whichever thread raises the status, the play thread or the caller of
     * pause, resume or stop; codes used are 0 start, 1 finish, 4 pause, 5 resume and 6 seek.
     */
    private PlayStatusListener playListener;
    /**
     * Only receives statuses posted to the main looper: 0 start, 1 finish on its own and 3 on any
     * failure.
     */
    private PlayStatusListener playStatusListener;
    private PlayProgressCallback playProgressCallback;
    private long duration = 0;
    private long playedDuration = 0;
    private long remainDuration = 0;
    private long seekPostion = 0;
    private long seekPostionCache = 0;
    /**
     * When false, every decoded frame goes to musicDataCallback and is passed through adjustVolume
     * with factor 0 before it reaches the track.
     */
    private boolean internalPlayFlag = true;
    private short[] pcmDataChannel;//处理双声道音乐
    private float volume = 1.0F;
    private int channelConfigPlay = AudioFormat.CHANNEL_OUT_MONO;

    public MusicPlayerImpl() {
        // Bound to the main looper, so posted status and progress callbacks run on the main
        // thread, not the play thread.
        handler = new Handler(Looper.getMainLooper());

    }

    /**
     * Only track 0 is considered; a decoder is created and configured only when its MIME type
     * starts with audio, and the AAC branch swaps in a format built by makeADTSData.
     */
    private void initDecoder() throws IOException {
        mMediaExtractor = new MediaExtractor();
        mMediaExtractor.setDataSource(filePath);
        int numTracks = mMediaExtractor.getTrackCount();
        if (numTracks > 0) {//现在只处理第一条音轨
            MediaFormat mediaFormat = mMediaExtractor.getTrackFormat(0);

            String mimeType = mediaFormat.getString(MediaFormat.KEY_MIME);
            if (mimeType.startsWith("audio")) {
                mMediaExtractor.selectTrack(0);
                mDecoder = MediaCodec.createDecoderByType(mimeType);
                //处理AAC格式数据
                if (mimeType.equals("audio/mp4a-latm")) {
                    ByteBuffer csd = mediaFormat.getByteBuffer("csd-0");
                    for (int j = 0; j < csd.capacity(); j++) {
                        MLog.e("TAG", "csd : " + csd.array()[j]);
                    }
                    mSampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    int channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    // For AAC LC (profile 2) the extractor's format is replaced by one with a
                    // generated csd-0. makeADTSData returns null when the sample rate is not in
                    // its table. Decoded stereo is folded to one channel before it is written, so
                    // the track is mono.
                    mediaFormat = makeADTSData(2, mSampleRate, channelCount);
                    channelConfigPlay = AudioFormat.CHANNEL_OUT_MONO;
                } else {
                    channelConfigPlay = AudioFormat.CHANNEL_OUT_MONO;
                }
                // Read again from the format the decoder is configured with, which for AAC is the
                // rebuilt one carrying the same rate.
                mSampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                // Read from the track's own format, since the rebuilt AAC format carries none. A
                // missing duration keeps the previous value, which is 0 on first use and also
                // caps seekTo.
                try {
                    duration = mMediaExtractor.getTrackFormat(0).getLong(MediaFormat.KEY_DURATION);
                } catch (Exception e) {
                    MLog.e("error get duration", e);
                }
            }
            // No surface, no crypto and flags 0, so the codec runs as a decoder whose output is
            // read back as bytes.
            mDecoder.configure(mediaFormat, null, null, 0);
        }
        // Progress restarts at 0 on every start, with the whole duration remaining.
        playedDuration = 0;
        remainDuration = duration;
        MLog.i("numTracks : " + numTracks + " duration : " + duration + " playedDuration : " + playedDuration + " remainDuration: " + remainDuration);
        // start must follow configure; the codec hands out no buffers before it.
        mDecoder.start();
    }

    /**
     * AAC格式数据单独处理
     */
    private MediaFormat makeADTSData(int audioProfile, int sampleRate, int channelCount) {
        MediaFormat mediaFormat = new MediaFormat();
        mediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);

        // Holds the table position of sampleRate, for example 4 for 44100; it stays -1 when the
        // rate is not listed, and the method then returns null.
        int samplingFreqIndex = -1;
        int samplingFreqs[] = new int[]{
                96000, 88200, 64000, 48000,
                44100, 32000, 24000, 22050,
                16000, 12000, 11025, 8000
        };
        for (int i = 0; i < samplingFreqs.length; i++) {
            if (samplingFreqs[i] == sampleRate) {
                MLog.i("kSamplingFreq " + samplingFreqs[i] + " i : " + i);
                samplingFreqIndex = i;
            }
        }
        if (samplingFreqIndex == -1) {
            return null;
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(2);
        // AudioSpecificConfig：5位audioProfile，4位采样率索引，4位声道数
        // 例如 audioProfile=2（AAC LC），samplingFreqIndex=4（44100），channelCount=2，
        // 结果为：0x12，0x10
        byteBuffer.put((byte) (audioProfile << 3 | (samplingFreqIndex >> 1)));
        // The first put already advanced the position to 1, so this leaves the second byte at
        // index 1.
        byteBuffer.position(1);
        // The low bit of the index becomes the top bit of the second byte and channelCount fills
        // bits 3 to 6; with index 5 (32000) and 1 channel the bytes are 0x12 and 0x80 | 0x08 =
        // 0x88.
        byteBuffer.put((byte) (((samplingFreqIndex & 0x01) << 7 & 0x80) | (channelCount << 3)));
        // flip sets limit 2 and position 0, so the codec reads both bytes.
        byteBuffer.flip();
        mediaFormat.setByteBuffer("csd-0", byteBuffer);
        // The backing array holds the same two bytes, so the log shows what was stored.
        byte[] arr = byteBuffer.array();
        for (int j = 0; j < byteBuffer.capacity(); j++) {
            MLog.e("csd : " + arr[j]);
        }
        return mediaFormat;
    }

    /**
     * stop throws IllegalStateException when the codec is not in a started state; it is caught so
     * release still runs. The fields are nulled so the next start creates fresh objects.
     */
    private void releaseMediaCodec() {
        if (mDecoder != null) {
            try {
                MLog.i("releaseMediaCodec");
                mDecoder.stop();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                MLog.e("error,", ex);
            }
            mDecoder.release();
            mDecoder = null;
        }
        if (mMediaExtractor != null) {
            mMediaExtractor.release();
            mMediaExtractor = null;
        }
    }


    @Override
    public void setDataSource(String path) {
        this.filePath = path;
    }

    @Override
    public void start() {
        // Shares the instance lock with stop, so a start cannot run while stop is waiting for the
        // old thread to end.
        synchronized (this) {
            // A second start while playing only logs; the running thread is kept.
            if (playFlag) {
                MLog.i(filePath + " : is play");
                return;
            }
            playFlag = true;
            playThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    MLog.i("Music thread start");
                    if (playListener != null) {
                        playListener.onStatus(0, "start play :" + filePath);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (playStatusListener != null) {
                                playStatusListener.onStatus(0, "start play :" + filePath);
                            }
                        }
                    });
                    try {
                        // Order matters: initAudioTrack needs mSampleRate and channelConfigPlay,
                        // which initDecoder sets.
                        initDecoder();
                        initAudioTrack();
                        decode();
                    } catch (Exception e) {
                        e.printStackTrace();
                        MLog.e("music file not found : ", e);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (playStatusListener != null) {
                                    playStatusListener.onStatus(3, filePath + " : music file not found");
                                }
                            }
                        });
                    } finally {
                        MLog.i("music palyer impl finally");
                        releaseMediaCodec();
                        releaseAudioTrack();
                    }
                    // playFlag is still set only when the loop ended on its own, at end of stream
                    // or after a failure, so a failure posts 3 and then 1; after stop nothing is
                    // posted here, as stop reports 1 to playListener itself.
                    if (playFlag) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (playStatusListener != null) {
                                    playStatusListener.onStatus(1, filePath + " : music play finish");
                                }
                            }
                        });
                    }
                    // Cleared last, so isPlay turns false and start can spawn a new thread only
                    // after cleanup.
                    playFlag = false;
                    MLog.i("Music thread finish");
                }
            });
            playThread.setName("Music thread");
            playThread.start();
        }
    }

    /**
     * Runs on the play thread until playFlag clears or the output reports end of stream. When no
     * input buffer frees up within TIMEOUT_US, the output is still drained. No input is taken once
     * end of stream is queued.
     */
    public void decode() {
        // The buffers come as arrays indexed by the indexes that dequeueInputBuffer and
        // dequeueOutputBuffer return.
        mInputByteBuffers = mDecoder.getInputBuffers();
        mOutputByteBuffers = mDecoder.getOutputBuffers();
        mBufferInfo = new MediaCodec.BufferInfo();
        boolean inputEnded = false;
        // First progress report: 0 played and the whole duration remaining.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playProgressCallback != null) {
                    playProgressCallback.onProgress(duration, playedDuration, remainDuration);
                }
            }
        });
        MLog.i("decode loop start");
        while (playFlag) {
            // seekPostion is written by seekTo on another thread and applied here. seekTo resets
            // seekPostionCache, so every call seeks, also one to the last target.
            // MediaExtractor.seekTo takes microseconds.
            if (seekPostionCache != seekPostion) {
                seekPostionCache = seekPostion;
                MLog.d("seek to :" + seekPostion);
                mMediaExtractor.seekTo(seekPostion, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                if (playListener != null) {
                    playListener.onStatus(6, "play seek");
                }
                // flush drops samples still queued in the track, so audio from before the seek is
                // not heard after it.
                if (mAudioTrack != null) {
                    mAudioTrack.flush();
                }
            }
            int inIndex = inputEnded ? -1 : mDecoder.dequeueInputBuffer(TIMEOUT_US);
            if (inIndex >= 0) {
                ByteBuffer buffer = mInputByteBuffers[inIndex];
                // readSampleData returns -1 when the extractor has no more samples, which the
                // branch below turns into end of stream.
                int sampleSize = mMediaExtractor.readSampleData(buffer, 0); //得到当前帧样本byte长度
                if (sampleSize < 0) {
                    MLog.i("InputBuffer BUFFER_FLAG_END_OF_STREAM");
                    mDecoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputEnded = true;
                } else {
                    long pts = mMediaExtractor.getSampleTime();// 当前帧开始时间
                    mDecoder.queueInputBuffer(inIndex, 0, sampleSize, pts, 0);
                    // Progress follows the time of the sample just fed to the decoder, in
                    // microseconds, not what the track has already played.
                    playedDuration = pts;
                    remainDuration = duration - playedDuration;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (playProgressCallback != null) {
                                playProgressCallback.onProgress(duration, playedDuration, remainDuration);
                            }
                        }
                    });
                    // Advance only after the sample is queued, so the next readSampleData gets the
                    // following one.
                    mMediaExtractor.advance();
                }
            } else {
                MLog.d("inIndex : " + inIndex);
            }

            int outIndex = mDecoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
            switch (outIndex) {//返回 < 0 ,就是非正常值
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    MLog.i("INFO_OUTPUT_BUFFERS_CHANGED");
                    // Indexes returned afterwards refer to the new buffers, so the old array must
                    // be replaced.
                    mOutputByteBuffers = mDecoder.getOutputBuffers();
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    MLog.i("New format " + mDecoder.getOutputFormat());
                    break;
                // No output within TIMEOUT_US; the loop moves on to the end-of-stream and pause
                // checks.
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    break;
                default:
                    ByteBuffer outputBuffer = mOutputByteBuffers[outIndex];
                    // Reused while buffer sizes stay the same, so steady output allocates nothing
                    // here.
                    if (decodeBytePcm == null || decodeBytePcm.length != mBufferInfo.size) {
                        decodeBytePcm = new byte[mBufferInfo.size];
                    }
                    outputBuffer.get(decodeBytePcm); //读取解码后的PCM数据
                    // clear resets position and limit before the buffer goes back to the codec.
                    outputBuffer.clear();

                    // The channel count is read per buffer, so a format change mid-stream switches
                    // between folding and passing through.
                    MediaFormat mediaFormat = mDecoder.getOutputFormat();
                    // Two bytes per 16-bit sample, so 4096 bytes give 2048 samples.
                    if (pcmData == null || pcmData.length != decodeBytePcm.length / 2) {
                        pcmData = new short[decodeBytePcm.length / 2];
                    }
                    AudioDataUtils.toShortBigArray(decodeBytePcm, pcmData);

                    // Interleaved stereo is folded into a buffer of half the length, for example
                    // 2048 samples into 1024.
                    if (mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 2) {
                        if (pcmDataChannel == null || (pcmDataChannel != null && pcmDataChannel.length != pcmData.length / 2)) {
                            pcmDataChannel = new short[pcmData.length / 2];
                        }
                        AudioDataUtils.twoChannelToOne(pcmData, pcmDataChannel);
                        // pcmData now refers to the mono buffer, so on the next stereo buffer the
                        // size check above fails (1024 against 2048) and a new interleaved array
                        // is allocated.
                        pcmData = pcmDataChannel;
                    }
                    // One instance is created and handed to every callback; its fields are
                    // overwritten for each frame.
                    if (audioData == null) {
                        audioData = new ShortAudioData();
                    }
                    audioData.setData(pcmData);
                    audioData.setContext("");
                    audioData.setLevel(AudioDataUtils.computeLevel(pcmData));
                    // The average power is a tenth of the level, for example 50 gives 5.0.
                    audioData.setAgvPower(audioData.getLevel() / 10.0F);
                    audioData.setChannel(1);
                    audioData.setSampleRate(mSampleRate);


                    // Only non-internal playback feeds the callback, and empty frames are skipped.
                    if (!internalPlayFlag && pcmData.length > 0) {
                        callbackAudioData(6, audioData);
                    }

                    if (mAudioTrack != null) {
                        if (!internalPlayFlag) {
                            // Runs after the callback, so the callback gets the samples before
                            // adjustVolume, given pcmData as both source and target with factor 0,
                            // rewrites them.
                            AudioDataUtils.adjustVolume(pcmData, pcmData, 0.0F);
                        }
                        // In stream mode this write blocks until the samples are queued, which
                        // paces the loop to playback speed; with no track the loop runs as fast as
                        // decoding allows.
                        mAudioTrack.write(pcmData, 0, pcmData.length);
                    }

                    // false returns the buffer without rendering, as no surface is attached.
                    mDecoder.releaseOutputBuffer(outIndex, false);
                    break;
            }


            // The end-of-stream flag comes with the last output buffer, so the loop stops only
            // after that buffer has been written.
            if (((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)) {
                MLog.i("OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                break;
            }

            // Checked once per iteration. The thread waits on pause until resume or stop notifies
            // it. The flag is checked again under the lock, so a notify just before the wait is
            // not lost.
            if (pauseFlag) {
                synchronized (pause) {
                    try {
                        MLog.i("pause play music");
                        while (pauseFlag) {
                            pause.wait();
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        MLog.i("decode loop finish");
    }


    //混音回调
    private void callbackAudioData(int type, Object data) {
        if (musicDataCallback != null) {
            musicDataCallback.onData(type, data);
        }
    }


    /**
     * Skips creation when a track exists or no sample rate is known. The buffer is twice the
     * minimum for 16-bit output at mSampleRate, and play is called at once so the first write
     * starts sounding.
     */
    public void initAudioTrack() {
        if (mAudioTrack == null && mSampleRate != -1) {
            mBufferSizeInBytes = 2 * AudioTrack.getMinBufferSize(mSampleRate, channelConfigPlay, AudioFormat.ENCODING_PCM_16BIT);
            mAudioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, mSampleRate,
                    channelConfigPlay,
                    AudioFormat.ENCODING_PCM_16BIT, mBufferSizeInBytes, AudioTrack.MODE_STREAM);
            mAudioTrack.play();
        }
    }

    /**
     * flush before stop discards samples not yet played, so playback ends without draining the
     * queued audio.
     */
    private void releaseAudioTrack() {
        if (mAudioTrack != null) {
            mAudioTrack.flush();
            try {
                mAudioTrack.stop();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                MLog.e("error", ex);
            } catch (Exception ex) {
                ex.printStackTrace();
                MLog.e("error", ex);
            }
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

    @Override
    public void stop() {
        synchronized (this) {
            MLog.i("music play stop");
            playFlag = false;
            resume();
            if (playThread != null) {
                try {
                    playThread.join();
                    MLog.i("music play stop finish");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                playThread = null;
                if (playListener != null) {
                    playListener.onStatus(1, filePath + " : music play finish");
                }
            }
        }
    }

    @Override
    public boolean isPlay() {
        return playFlag;
    }

    @Override
    public boolean isPause() {
        return pauseFlag;
    }

    @Override
    public void pause() {
        // Only sets the flag: the loop parks after finishing its current iteration, and the track
        // is not paused, so audio already queued still plays.
        pauseFlag = true;
        if (playListener != null) {
            playListener.onStatus(4, "pause play music");
        }
    }

    @Override
    public void resume() {
        // The flag is cleared before notify, under the same lock the loop waits on, so the woken
        // loop's check sees false; only the play thread waits on this lock.
        pauseFlag = false;
        if (playListener != null) {
            playListener.onStatus(5, "pause play music");
        }
        synchronized (pause) {
            pause.notify();
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void setStatusListener(PlayStatusListener playStatusListener) {
        this.playStatusListener = playStatusListener;
    }

    /**
     * Sets the listener called directly on the raising thread, separate from the one
     * setStatusListener sets.
     */
    public void setListener(PlayStatusListener playStatusListener) {
        this.playListener = playStatusListener;
    }


    /**
     * Receives type 6 frames on the play thread, only while internalPlayFlag is false.
     */
    public void setMusicDataCallback(MusicDataCallback musicDataCallback) {
        this.musicDataCallback = musicDataCallback;
    }


    @Override
    public void seekTo(long position) {
        // Clamped to 0..duration. Before the first start duration is 0, so every seek becomes 0.
        // The decode loop picks it up on its next iteration; the reset cache makes it seek even
        // when the target equals the last one, such as 0 at the start.
        if (position < 0) {
            position = 0;
        }
        seekPostion = position > duration ? duration : position;
        seekPostionCache = -1;
    }

    @Override
    public long getDuration() {
        // In microseconds, as MediaFormat reports it; 0 until a track with a duration is opened.
        return duration;
    }

    @Override
    public long getPlayedDuration() {
        return playedDuration;
    }

    @Override
    public long getRemainDuration() {
        return remainDuration;
    }

    @Override
    public void setPlayProgressCallback(PlayProgressCallback playProgressCallback) {
        this.playProgressCallback = playProgressCallback;
    }

    /**
     * Read for every output buffer, so switching it mid-playback takes effect on the next frame.
     */
    public void setInternalPlayFlag(boolean internalPlayFlag) {
        this.internalPlayFlag = internalPlayFlag;
    }
}
