/*
 * Plays a local audio file by decoding it with MediaExtractor and MediaCodec and streaming the PCM
 * into an AudioTrack, on the task's own thread. execute checks the path, then runs initDecoder,
 * initAudioTrack and decode in that order, and its finally block releases codec, extractor and
 * track whatever happens. onStart registers a receiver whose callback changes audio routing, and
 * onStop unregisters it and restores the mode saved by proWiredHeadSet. Progress and status
 * callbacks are posted to the main thread, while audio data callbacks run on the decoding thread.
 * The inherited playFlag, pauseFlag and seek fields steer the decode loop from other threads.
 */
package com.norletix.audio.music;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lib.commonlib.CommonLib;
import com.lib.commonlib.broadcast.AudioStatusReceiver;
import com.lib.commonlib.utils.MLog;
import com.norletix.audio.model.AudioData;
import com.norletix.audio.model.AudioParam;
import com.norletix.audio.model.ShortAudioData;
import com.norletix.audio.utils.AudioDataUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MusicPlayerTaskImpl extends MusicPlayerTask {
    /**
     * Only streamType is read, in initAudioTrack, with no null check, so this must be set before
     * execute reaches that call with a known sample rate.
     */
    private AudioParam audioParam;
    private int mBufferSizeInBytes;
    private MediaExtractor mMediaExtractor;
    private MediaCodec mDecoder;
    /**
     * Stays -1 until initDecoder finds an audio track at index 0; while it is -1, initAudioTrack
     * creates no track and decoded PCM is not written anywhere.
     */
    private int mSampleRate = -1;
    private int channelConfigPlay = AudioFormat.CHANNEL_OUT_MONO;
    private AudioTrack mAudioTrack;
    /**
     * Microseconds each dequeue call may block, so a loop pass with no free buffers waits about 2
     * ms before flags are checked again.
     */
    private static final int TIMEOUT_US = 1000;
    private MediaCodec.BufferInfo mBufferInfo;
    private ByteBuffer[] mInputByteBuffers;
    private ByteBuffer[] mOutputByteBuffers;

    /**
     * Bound to the main looper, so progress and status listeners are called on the main thread,
     * never on the decoding thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * These work arrays are reused across output buffers and reallocated only when the needed
     * length changes.
     */
    private byte[] decodeBytePcm;
    private short[] pcmData;
    private short[] pcmDataChannel;
    private int pcmLen;
    private AudioData audioData;

    public void setAudioParam(AudioParam audioParam) {
        this.audioParam = audioParam;
    }

    private AudioStatusReceiver audioStatusReceiver;
    /**
     * Status 2 switches to MODE_IN_CALL with SCO on and the speaker off, status 4 is ignored, and
     * every other value runs proWiredHeadSet.
     */
    private AudioStatusReceiver.StatusCallback statusCallback = new AudioStatusReceiver.StatusCallback() {
        @Override
        public void onStatus(int status) {
            MLog.i("wired head set status : " + status);
            if (status == 2) {
                AudioManager audioManager = (AudioManager) CommonLib.getInstance().getContext().
                        getSystemService(Context.AUDIO_SERVICE);

                MLog.i("music play, status 3 bluetooth is connected");
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setBluetoothScoOn(true);  //打开SCO
                audioManager.startBluetoothSco();
                audioManager.setSpeakerphoneOn(false); //不使用扬声器
            } else if (status != 4) {
                proWiredHeadSet();
            }
        }
    };

    /**
     * If proWiredHeadSet never ran, revertMode restores mode 0, which is MODE_NORMAL, and since
     * previousScoOn is then false it also stops SCO.
     */
    private int previousAudioMode;
    private boolean previousScoOn;

    /**
     * Saves the current mode and SCO state so that revertMode can restore them on stop. Each call
     * overwrites the saved values, so the restored ones are those from before the latest call.
     */
    protected synchronized void proWiredHeadSet() {
        AudioManager audioManager = (AudioManager) CommonLib.getInstance().getContext().
                getSystemService(Context.AUDIO_SERVICE);
        previousAudioMode = audioManager.getMode();
        previousScoOn = audioManager.isBluetoothScoOn();
        MLog.i("previous audio mode : " + previousAudioMode);
        // With A2DP on, output goes through SCO in communication mode; otherwise normal mode is
        // used.
        if (audioManager.isBluetoothA2dpOn()) {
            MLog.i("music play, bluetooth is connected");
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setBluetoothScoOn(true);  //打开SCO
            audioManager.startBluetoothSco();
        } else {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            // speaker only when no wired headset is plugged in
            audioManager.setSpeakerphoneOn(!audioManager.isWiredHeadsetOn());
        }
        MLog.i("cur audio mode :" + audioManager.getMode());
        if (audioManager.isWiredHeadsetOn()) {
            MLog.i("耳机插拔状态： 插入");
        } else {
            MLog.i("耳机插拔状态： 拔出");
        }
    }

    /**
     * Only the saved mode is restored; SCO that was on before is left untouched, and SCO is never
     * switched back on here.
     */
    private void revertMode() {
        AudioManager audioManager = (AudioManager) CommonLib.getInstance().getContext().
                getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(previousAudioMode);
        if (!previousScoOn) {
            // SCO that was off before this playback is switched off again.
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
    }

    /**
     * The receiver is created once and reused, but it is registered again on every start.
     */
    @Override
    protected void onStart() {
        if (audioStatusReceiver == null) {
            audioStatusReceiver = new AudioStatusReceiver();
        }
        audioStatusReceiver.setStatusCallback(statusCallback);
        audioStatusReceiver.register(CommonLib.getInstance().getContext());
    }

    @Override
    protected void onStop() {
        if (audioStatusReceiver != null) {
            audioStatusReceiver.unRegister();
        }
        revertMode();
    }

    @Override
    protected void execute() {
        MLog.i("Music thread start");
        if (TextUtils.isEmpty(filePath)) {
            MLog.i("music file path is empty");
            callbackStatus(3, filePath + " : music file path is empty");
            return;
        }
        // Any exception from decoder setup, track setup or the decode loop is reported as status 3
        // with the not-found message, and the finally block still frees the codec and the track.
        try {
            File file = new File(filePath);
            if (file.exists()) {
                if (null != playListener) {
                    playListener.onStatus(0, "start play :" + filePath);
                }
                callbackStatus(0, "start play :" + filePath);
                initDecoder();
                initAudioTrack();
                decode();
            } else {
                MLog.i(filePath + " : music file not found");
                playFlag = false;
                callbackStatus(3, filePath + " : music file not found");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e("music file not found : " + e);
            callbackStatus(3, filePath + " : music file not found");
        } finally {
            MLog.i("music palyer impl finally");
            releaseMediaCodec();
            releaseAudioTrack();
        }
        // Status 1 is posted only while playFlag is still set, so playback ended by stop() reports
        // no finish.
        if (playFlag) {
            callbackStatus(1, filePath + " : music play finish");
        }
        playFlag = false;
        MLog.i("Music thread finish");
    }

    /**
     * Only track 0 is inspected and selected. Its duration, in microseconds, becomes the clamp
     * limit for seekTo and the base for remaining time.
     */
    private void initDecoder() throws IOException {
        mMediaExtractor = new MediaExtractor();
        mMediaExtractor.setDataSource(filePath);
        MediaFormat mediaFormat = null;
        int numTracks = mMediaExtractor.getTrackCount();
        if (numTracks > 0) {
            mediaFormat = mMediaExtractor.getTrackFormat(0);
            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio")) {
                mMediaExtractor.selectTrack(0);
                mDecoder = MediaCodec.createDecoderByType(mime);
                // For AAC the extractor's format is replaced with one built by makeADTSData from
                // the same sample rate and channel count.
                if (mime.equals("audio/mp4a-latm")) {
                    ByteBuffer buffer = mediaFormat.getByteBuffer("csd-0");
                    for (int i = 0; i < buffer.capacity(); i++) {
                        MLog.e("TAG", "csd : " + buffer.array()[i]);
                    }

                    mSampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    int channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    // For AAC the format is rebuilt with a generated 2-byte csd-0. Decoded stereo
                    // is folded to one channel before it is written, so the track is mono.
                    mediaFormat = makeADTSData(MediaCodecInfo.CodecProfileLevel.AACObjectLC, mSampleRate, channelCount);
                    channelConfigPlay = AudioFormat.CHANNEL_OUT_MONO;
                } else {
                    channelConfigPlay = AudioFormat.CHANNEL_OUT_MONO;
                }
                // For AAC this reads the rate back from the rebuilt format, which holds the same
                // value read above.
                mSampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                // Read from the track's own format, since the rebuilt AAC format carries none.
                duration = mMediaExtractor.getTrackFormat(0).getLong(MediaFormat.KEY_DURATION);
            }
            // No surface, no crypto, and flags 0, which configures the codec as a decoder.
            mDecoder.configure(mediaFormat, null, null, 0 /* Decoder */);
        }
        // Progress starts from zero, with the whole duration remaining.
        playedDuration = 0;
        remainDuration = duration;
        MLog.i("numTracks : " + numTracks + " duration : " + duration + " playedDuration : " + playedDuration + " remainDuration: " + remainDuration);
        mDecoder.start();
    }

    /**
     * Builds an AAC decoder format whose csd-0 is a 2-byte config. It holds 5 bits of object type,
     * a 4-bit sample-rate index and 4 bits of channel count. The table position of sampleRate
     * becomes the index. A rate missing from the table returns null.
     */
    private MediaFormat makeADTSData(int audioObjectType, int sampleRate, int channelConf) {
        MediaFormat mediaFormat = new MediaFormat();
        mediaFormat.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
        mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelConf);
        int i = 0;
        int samplingFreqIndex = -1;
        int samplingFreqs[] = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
                16000, 12000, 11025, 8000};
        // The loop does not break, but the table rates are distinct, so at most one index matches.
        for (; i < samplingFreqs.length; i++) {
            if (samplingFreqs[i] == sampleRate) {
                MLog.i("kSamplingFreq " + samplingFreqs[i] + " i : " + i);
                samplingFreqIndex = i;
            }
        }
        if (samplingFreqIndex == -1) {
            return null;
        }

        ByteBuffer csd = ByteBuffer.allocate(2);
        // Example for AAC LC (object type 2), 44100 Hz and 2 channels: 44100 sits at index 4, so
        // the first byte is (2 << 3) | (4 >> 1) = 18, and the second is ((4 << 7) & 0x80) | (2 <<
        // 3) = 0 | 16 = 16.
        csd.put((byte) ((audioObjectType << 3) | (samplingFreqIndex >> 1)));

        csd.position(1);
        csd.put((byte) (((samplingFreqIndex << 7) & 0x80) | (channelConf << 3)));
        // Flip sets the limit to 2 and the position to 0, so the codec reads both bytes.
        csd.flip();
        mediaFormat.setByteBuffer("csd-0", csd); // add csd-0
        for (int k = 0; k < csd.capacity(); ++k) {
            MLog.e("csd : " + csd.array()[k]);
        }
        return mediaFormat;
    }

    /**
     * Each pass applies any pending seek, feeds at most one compressed sample, drains at most one
     * output buffer, stops on end of stream, and then blocks while paused.
     */
    public void decode() {
        ByteBuffer inputByteBuffer = null;
        ByteBuffer outputByteBuffer = null;
        int outIndex = -1;
        mInputByteBuffers = mDecoder.getInputBuffers();
        mOutputByteBuffers = mDecoder.getOutputBuffers();
        mBufferInfo = new MediaCodec.BufferInfo();
        boolean inputEnded = false;

        // An initial progress report is posted before any sample is fed, so listeners see the
        // duration at once.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playProgressCallback != null) {
                    playProgressCallback.onProgress(duration, playedDuration, remainDuration);
                }
            }
        });

        MLog.i("decode loop start");
        while (playFlag && !Thread.currentThread().isInterrupted()) {
            // Both fields start at 0, so no seek happens at the start unless seekTo ran and set
            // the cache to -1.
            if (seekPostionCache != seekPostion) {
                seekPostionCache = seekPostion;
                MLog.d("seek to :" + seekPostion);
                mMediaExtractor.seekTo(seekPostion, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                if (mAudioTrack != null) {
                    // Flushing drops PCM already queued in the track, so audio from before the
                    // jump is not heard after it.
                    mAudioTrack.flush();
                }
            }
            // If no input buffer frees up within TIMEOUT_US, the output is still drained below. No
            // input is taken once end of stream is queued.
            int inIndex = inputEnded ? -1 : mDecoder.dequeueInputBuffer(TIMEOUT_US);
            if (inIndex >= 0) {
                inputByteBuffer = mInputByteBuffers[inIndex];
                int sampleSize = mMediaExtractor.readSampleData(inputByteBuffer, 0);
                if (sampleSize < 0) {
                    MLog.i("InputBuffer BUFFER_FLAG_END_OF_STREAM");
                    mDecoder.queueInputBuffer(inIndex, 0, 0, 0,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputEnded = true;
                } else {
                    long presentationTimeUs = mMediaExtractor.getSampleTime();
                    mDecoder.queueInputBuffer(inIndex, 0, sampleSize, presentationTimeUs,
                            0);
                    // Progress follows the sample fed to the decoder, not what is audible. With
                    // duration 5000000 and a sample at 1200000, remain is 3800000. The posted
                    // runnable reads the fields when it runs, so it may show newer values.
                    playedDuration = presentationTimeUs;
                    remainDuration = duration - playedDuration;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (playProgressCallback != null) {
                                playProgressCallback.onProgress(duration, playedDuration, remainDuration);
                            }
                        }
                    });
                    mMediaExtractor.advance();
                }
            } else {
                MLog.d("inIndex : " + inIndex);
            }

            outIndex = mDecoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
            // The three INFO constants are negative. Any other value is a valid output buffer
            // index.
            switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    MLog.i("INFO_OUTPUT_BUFFERS_CHANGED");
                    mOutputByteBuffers = mDecoder.getOutputBuffers();
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    MLog.i("New format " + mDecoder.getOutputFormat());
                    break;

                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    break;
                default:
                    outputByteBuffer = mOutputByteBuffers[outIndex];
                    if (null == decodeBytePcm || decodeBytePcm.length != mBufferInfo.size) {
                        decodeBytePcm = new byte[mBufferInfo.size];
                    }
                    outputByteBuffer.get(decodeBytePcm);
                    outputByteBuffer.clear();

                    MediaFormat outputFormat = mDecoder.getOutputFormat();

                    if (null == pcmData || decodeBytePcm.length / 2 != pcmData.length) {
                        pcmData = new short[decodeBytePcm.length / 2];
                    }
                    // Two bytes make one short, so 4096 decoded bytes give 2048 samples.
                    AudioDataUtils.toShortBigArray(decodeBytePcm, pcmData);
                    // Stereo output is folded into a half-length array, so 2048 interleaved shorts
                    // become 1024 mono samples. This matches the mono track.
                    if (outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 2) {
                        if (null == pcmDataChannel
                                || null != pcmDataChannel && pcmDataChannel.length != pcmData.length / 2) {
                            pcmDataChannel = new short[pcmData.length / 2];
                        }
                        AudioDataUtils.twoChannelToOne(pcmData, pcmDataChannel);
                        pcmData = pcmDataChannel;
                    }

                    if (null != mAudioTrack) {
                        mAudioTrack.write(pcmData, 0, pcmData.length);
                    }

                    // audioData is built once from the first PCM array. Later passes update only
                    // its level, power, channel and rate. A level of 50 gives an average power of
                    // 5.0.
                    if (null == audioData) {
                        audioData = new ShortAudioData(pcmData, "");
                    }
                    audioData.setLevel(AudioDataUtils.computeLevel(pcmData));
                    audioData.setAgvPower(audioData.getLevel() / 10.0F);
                    audioData.setChannel(1);
                    audioData.setSampleRate(mSampleRate);
                    // Type 6 is delivered synchronously on this decoding thread.
                    callbackAudioData(6, audioData);

                    // Returns the buffer to the codec without rendering to a surface, so the codec
                    // can fill it again.
                    mDecoder.releaseOutputBuffer(outIndex, false);
                    break;
            }

            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                MLog.i("OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                break;
            }
            // Called once per pass, so a pause takes effect only after the current buffer is
            // written.
            pauseAction();
        }
        MLog.i("decode loop finish");
    }

    /**
     * stop can throw IllegalStateException when the codec never started. Catching it lets release
     * still run. The fields are nulled, so a second call does nothing.
     */
    private void releaseMediaCodec() {
        if (mDecoder != null) {
            try {
                MLog.i("releaseMediaCodec");
                mDecoder.stop();
            }catch (IllegalStateException e) {
                e.printStackTrace();
                MLog.e("error,", e);
            }
            mDecoder.release();
            mDecoder = null;
        }
        if (mMediaExtractor != null) {
            mMediaExtractor.release();
            mMediaExtractor = null;
        }
    }

    /**
     * Creates the track only when none exists and the sample rate is known. The buffer is twice
     * the platform minimum for 16-bit PCM. play starts at once, so writes in the decode loop
     * stream straight to output.
     */
    public void initAudioTrack() {
        if (null == mAudioTrack && mSampleRate != -1) {
            mBufferSizeInBytes = AudioTrack.getMinBufferSize(mSampleRate, channelConfigPlay
                    , AudioFormat.ENCODING_PCM_16BIT) * 2;
            mAudioTrack = new AudioTrack(audioParam.streamType,
                    mSampleRate, channelConfigPlay, AudioFormat.ENCODING_PCM_16BIT,
                    mBufferSizeInBytes, AudioTrack.MODE_STREAM);
            mAudioTrack.play();
        }
    }

    /**
     * flush discards unplayed data before stop. Exceptions from stop are caught so release always
     * runs and the field is cleared.
     */
    private void releaseAudioTrack() {
        if (mAudioTrack != null) {
            mAudioTrack.flush();
            try {
                mAudioTrack.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                MLog.e("error", e);
            } catch (Exception e) {
                e.printStackTrace();
                MLog.e("error", e);
            }
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

    /**
     * Runs the callback on the calling thread, and does nothing when no callback is set.
     */
    private void callbackAudioData(int type, Object data) {
        if (musicDataCallback != null) {
            musicDataCallback.onData(type, data);
        }
    }

    /**
     * The listener is read when the runnable runs on the main thread, so a listener replaced after
     * posting still receives the status.
     */
    private void callbackStatus(int status, String info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playStatusListener != null) {
                    playStatusListener.onStatus(status, info);
                }
            }
        });
    }
}
