/*
 * Decodes a local audio file and runs gender recognition on its voiced parts. execute checks the
 * file, reads the track format and duration in initDecoder, and picks the size of the recognition
 * buffer from the duration. decode then turns each decoded output buffer into mono 16-bit samples
 * and resamples them to 16 kHz if needed. The samples are cut into frames of
 * audioParam.framesPerBuffer and sent through voice detection. Voiced samples fill
 * recognitionDataBuffer, and each time it is full a recognition runs and a result is posted.
 * onStart must run before execute so that audioParam exists, and onStop closes the resampler.
 */
package com.quadatra.speech.recognition.task;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.model.AudioParam;
import com.norletix.audio.utils.AudioDataUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

/**
 * 性别识别之文件实现类
 *
 */

public class FileRecognitionTask extends RecognitionBaseTask {

    /**
     * Wait of 1000 microseconds (1 ms) for each dequeueInputBuffer and dequeueOutputBuffer call.
     */
    private final static int TIMEOUT_US = 1000;

    protected String filePath;

    private MediaExtractor mMediaExtractor;
    private MediaCodec mDecoder;
    private ByteBuffer[] mInputByteBuffers;
    private ByteBuffer[] mOutputByteBuffers;
    private MediaCodec.BufferInfo mBufferInfo;

    private AudioTrack mAudioTrack;
    private int mBufferSizeInBytes;
    /**
     * -1 means the rate is not known yet. initAudioTrack creates no track while it is -1, and
     * decode overwrites it from each output format.
     */
    private int mSampleRate = -1;

    /**
     * Track duration in microseconds, as the extractor reports it. execute treats 0 as "unknown".
     */
    protected long duration = 0;

    private AudioParam audioParam;

    private byte[] decodeBytePcm;
    private short[] pcmDataChannel;
    private short[] pcmData;

    /**
     * Holds decoded samples waiting for the resampler, with a capacity of 163840 shorts. Samples
     * that do not fill a whole chunk stay here until the next output buffer.
     */
    private ShortBuffer musicPcmBuffer = ShortBuffer.allocate(1024 * 16 * 10);
    /**
     * Holds 16 kHz samples waiting to be cut into frames. A partial frame is carried over to the
     * next output buffer.
     */
    private ShortBuffer musicResampledPcmBuffer = ShortBuffer.allocate(1024 * 16 * 10);
    private short[] tmpPcm;
    private short[] resampleBuffer;
    short[] pcmPerData;

    /**
     * -1 means no resampler is open. decode opens one on the first output that is not 16 kHz, and
     * onStop closes it.
     */
    private long resampleHandle = -1;

    /**
     * Stays -1 until the first full recognition buffer has been processed. decode uses this to
     * report error 1005 at end of stream.
     */
    private int recognitionResult = -1;

    private int channelConfigPlay = AudioFormat.CHANNEL_OUT_MONO;

    /**
     * Allocated once, in doRecognition, with frameSize shorts. It collects voiced samples until it
     * is full.
     */
    private ShortBuffer recognitionDataBuffer;
    private int frameSize;

    public FileRecognitionTask() {
    }

    public FileRecognitionTask(String filePath) {
        this.filePath = filePath;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // decode sizes its chunks from framesPerBuffer and callbackBufferSizeMs, so this object
        // must exist before execute runs.
        audioParam = new AudioParam();
    }

    /**
     * Opens the file and uses track 0 only. For AAC, the format is replaced by one built with
     * makeADTSData, and that rebuilt format has no duration key. As a result, duration stays 0 for
     * AAC files and execute takes its "unknown" branch.
     */
    private void initDecoder() throws IOException {

        mMediaExtractor = new MediaExtractor();
        mMediaExtractor.setDataSource(filePath);

        if (mMediaExtractor.getTrackCount() > 0) {
            MediaFormat format = mMediaExtractor.getTrackFormat(0);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio")) {
                mMediaExtractor.selectTrack(0);
                mDecoder = MediaCodec.createDecoderByType(mime);

                if (mime.equals(MediaFormat.MIMETYPE_AUDIO_AAC)) {
                    ByteBuffer csd0 = format.getByteBuffer("csd-0");
                    for (int i = 0; i < csd0.capacity(); ++i) {
                        MLog.e("csd : " + csd0.array()[i]);
                    }

                    // The rate and channel count are read here, before format is replaced, because
                    // makeADTSData builds the new format from these values.
                    mSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

                    // AAC LC (audio object type 2) goes into the rebuilt csd-0.
                    format = makeADTSData(MediaCodecInfo.CodecProfileLevel.AACObjectLC, mSampleRate, channelCount);
                }

                // Re-read from whichever format will be configured, whether the original or the
                // rebuilt one.
                mSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);

                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    duration = format.getLong(MediaFormat.KEY_DURATION);
                    MLog.i("duration : " + ((duration / 1000f) / 1000f) + "S " + " doration : " + duration);
                } else
                    MLog.i("can not get duation");

            }
            // Configured with no surface, so decoded PCM comes back in the output buffers.
            mDecoder.configure(format, null, null, 0);
        }

        mDecoder.start();
    }

    /**
     * Builds a two-byte AAC config in csd-0: 5 bits of object type, a 4-bit sampling index and 4
     * bits of channel count. Example: LC is 2, 44100 Hz is index 4, and there are 2 channels. The
     * first byte is (2<<3)|(4>>1) = 0x12, and the second byte is ((4<<7)&0x80)|(2<<3) = 0x10.
     */
    private MediaFormat makeADTSData(int audioObjectType, int sampleRate, int channelCount) {

        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);

        // The position in this array is the sampling index written into csd-0. Any rate not in the
        // array makes the method return null.
        int[] kSamplingFreq = {96000, 88200, 64000, 48000, 44100,
                32000, 24000, 22050,
                16000, 12000, 11025, 8000
        };
        int samplingFreqIndex = -1;
        for (int i = 0; i < kSamplingFreq.length; i++) {
            if (kSamplingFreq[i] == sampleRate) {
                MLog.i("kSamplingFreq " + kSamplingFreq[i] + " i : " + i);
                samplingFreqIndex = i;
            }
        }
        if (samplingFreqIndex == -1)
            return null;

        ByteBuffer csd = ByteBuffer.allocate(2);
        // The first byte holds the object type in its top five bits and the top three bits of the
        // index in its low bits.
        csd.put((byte) ((audioObjectType << 3) | (samplingFreqIndex >> 1)));
        csd.position(1);
        // The second byte holds the lowest index bit in bit 7 and the channel count in bits 6 to
        // 3.
        csd.put((byte) (((samplingFreqIndex << 7) & 0x80) | (channelCount << 3)));
        // Sets the limit to 2 and the position to 0, so the codec reads both bytes.
        csd.flip();
        format.setByteBuffer("csd-0", csd); // add csd-0

        for (int k = 0; k < csd.capacity(); ++k) {
            MLog.e("csd : " + csd.array()[k]);
        }

        return format;
    }

    /**
     * Each pass queues at most one input sample and takes at most one output buffer. No input is
     * taken once end of stream is queued. The loop ends on interrupt or on an end-of-stream output,
     * which reports 1005 if nothing was recognized.
     */
    public void decode() {

        // Uses the buffer arrays fetched up front. The output array is fetched again on
        // INFO_OUTPUT_BUFFERS_CHANGED, because stale indexes would point at the old buffers.
        mInputByteBuffers = mDecoder.getInputBuffers();
        mOutputByteBuffers = mDecoder.getOutputBuffers();
        mBufferInfo = new MediaCodec.BufferInfo();
        boolean inputEnded = false;

        while (true) {

            if (Thread.currentThread().isInterrupted())
                break;

            // 解码
            int inIndex = inputEnded ? -1 : mDecoder.dequeueInputBuffer(TIMEOUT_US);
            // A busy input queue skips only the input side of this pass.
            if (inIndex >= 0) {
                ByteBuffer buffer = mInputByteBuffers[inIndex];
                // 提取数据
                int sampleSize = mMediaExtractor.readSampleData(buffer, 0);
                if (sampleSize < 0) {
                    MLog.i("InputBuffer BUFFER_FLAG_END_OF_STREAM");
                    // An empty buffer carrying the end-of-stream flag tells the decoder to drain.
                    // The flag then comes back on the last output buffer.
                    mDecoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputEnded = true;

                } else {
                    long presentationTimeUs = mMediaExtractor.getSampleTime();
                    mDecoder.queueInputBuffer(inIndex, 0, sampleSize, presentationTimeUs, 0);
                    // Advance to the next sample. Returns false if no more
                    // sample data is available (end of stream).
                    mMediaExtractor.advance();
                }
            }

            int outIndex = mDecoder.dequeueOutputBuffer(mBufferInfo,
                    TIMEOUT_US);
            switch (outIndex) {

                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
                    MLog.i("New format " + mDecoder.getOutputFormat());
                    break;
                }
                case MediaCodec.INFO_TRY_AGAIN_LATER: {
                    break;
                }
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: {
                    MLog.i("INFO_OUTPUT_BUFFERS_CHANGED");
                    mOutputByteBuffers = mDecoder.getOutputBuffers();
                    break;
                }
                default: {
                    // Any non-negative index is a filled output buffer that must be handed back
                    // with releaseOutputBuffer.
                    ByteBuffer outputBuffer = mOutputByteBuffers[outIndex];

                    // The byte array is reused while the output size stays the same.
                    if (decodeBytePcm == null || decodeBytePcm.length != mBufferInfo.size) {
                        decodeBytePcm = new byte[mBufferInfo.size];
                    }

                    outputBuffer.get(decodeBytePcm); // BB to byte[]
                    outputBuffer.clear(); // clear buffer

                    MediaFormat mediaFormat = mDecoder.getOutputFormat();

                    // Two bytes make one 16-bit sample, so a 4096-byte buffer gives 2048 shorts.
                    if (pcmData == null || pcmData.length != decodeBytePcm.length / 2) {
                        pcmData = new short[decodeBytePcm.length / 2];
                    }

                    AudioDataUtils.toShortBigArray(decodeBytePcm, pcmData);

                    // Stereo is mixed down to mono, which halves the sample count. pcmData then
                    // refers to the mono array.
                    if (mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 2) {

                        if (pcmDataChannel == null || (pcmDataChannel != null && pcmDataChannel.length != pcmData.length / 2)) {
                            pcmDataChannel = new short[pcmData.length / 2];
                        }
                        AudioDataUtils.twoChannelToOne(pcmData, pcmDataChannel); //双通道转单通道
                        pcmData = pcmDataChannel;
                    }

                    // The rate comes from the decoder's output format, so resampling follows the
                    // rate the decoder actually reports.
                    mSampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);

                    if (mSampleRate != 16000) {

                        if (resampleHandle == -1) {
                            resampleHandle = recognitonJniManager.gender_resample_init(mSampleRate, 16000);
                        }

                        // New samples go in after the leftovers from the previous buffer. flip
                        // then switches the buffer to reading.
                        musicPcmBuffer.put(pcmData);
                        musicPcmBuffer.flip();

                        if (resampleBuffer == null) {
                            resampleBuffer = new short[audioParam.framesPerBuffer * 2];
                        }

                        // Samples per callback period at the input rate, rounded up to an even
                        // number. For example, 44100 Hz and 10 ms give 441, which becomes 442.
                        int perLen = mSampleRate * audioParam.callbackBufferSizeMs / 1000;
                        if (perLen % 2 != 0) {
                            perLen++;
                        }

                        if (pcmPerData == null || (pcmPerData != null && pcmPerData.length != perLen)) {
                            pcmPerData = new short[perLen];
                        }

                        // The test is strict (>), so a remainder of exactly perLen samples waits
                        // for the next buffer. Only whole chunks reach the resampler.
                        while (musicPcmBuffer.remaining() > perLen) {

                            musicPcmBuffer.get(pcmPerData);

                            // len is the number of 16 kHz samples the resampler wrote into
                            // resampleBuffer. Only that many are appended.
                            int len = recognitonJniManager.gender_resample_run(resampleHandle, pcmPerData, pcmPerData.length, resampleBuffer);

                            musicResampledPcmBuffer.put(resampleBuffer, 0, len);

                        }

                        // The unread tail is copied to the start of the buffer, which leaves the
                        // buffer in write mode for the next output buffer.
                        ShortBuffer bufferTmp = musicPcmBuffer.slice();
                        musicPcmBuffer.clear();
                        musicPcmBuffer.put(bufferTmp);

                    } else {
                        // Samples already at 16 kHz skip the resampler.
                        musicResampledPcmBuffer.put(pcmData, 0, pcmData.length);
                    }

                    musicResampledPcmBuffer.flip();

                    if (tmpPcm == null) {
                        // Every frame sent to doGenderRecognition is this array. That method also
                        // passes the same array as the voice-detection output, so input and output
                        // share one array.
                        tmpPcm = new short[audioParam.framesPerBuffer];
                    }

                    // As with the chunks above, a tail of exactly framesPerBuffer samples is kept
                    // for the next round.
                    while (musicResampledPcmBuffer.remaining() > audioParam.framesPerBuffer) {

                        musicResampledPcmBuffer.get(tmpPcm);

                        doGenderRecognition(tmpPcm);

                    }

                    ShortBuffer bufferTmp = musicResampledPcmBuffer.slice();
                    musicResampledPcmBuffer.clear();
                    musicResampledPcmBuffer.put(bufferTmp);

                    // Hands the buffer back to the codec without rendering it.
                    mDecoder.releaseOutputBuffer(outIndex, false);
                    break;
                }
            }

            // end of stream reached, stop decoding
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                MLog.i("OutputBuffer end stream");

                // -1 here means recognitionDataBuffer never filled, so no recognition ran on this
                // file.
                if (recognitionResult == -1) {
                    callbackError(1005, "end audio file,have not have recogniton result,may be the audio file is too little !",
                            recognitionCallback);
                }

                break;
            }

        }

        MLog.i("release music decoder");

        // execute's finally block calls this again. Because the fields are set to null here, the
        // second call does nothing.
        releaseMediaCodec();

    }

    /**
     * The fields are set to null after release, so repeated calls are harmless.
     */
    private void releaseMediaCodec() {
        if (mDecoder != null) {
            try {
                MLog.i("releaseMediaCodec");
                // stop can throw IllegalStateException when the codec is not running. The
                // exception is caught so that release still runs.
                mDecoder.stop();
            } catch (IllegalStateException e) {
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
     * Runs voice detection on one frame. Only frames flagged 1 are added to recognitionDataBuffer,
     * and a full buffer triggers one recognition at 16000 Hz followed by one posted result.
     */
    private void doGenderRecognition(short[] pcmData) {

        if (tmpPcm == null) {
            tmpPcm = new short[pcmData.length];
        }

        int vadFlag = recognitonJniManager.gender_recognition_frame_vad(pcmData, tmpPcm);

        if (vadFlag == 1) {
            // a speech segment was detected: collect it until the buffer is full, then recognize
            if (recognitionDataBuffer.remaining() < tmpPcm.length) {
                // Only the head of the frame that fits is kept. For example, with 100 slots left
                // and a 160-sample frame, 100 samples are stored and 60 are dropped.
                recognitionDataBuffer.put(tmpPcm, 0, recognitionDataBuffer.remaining());
            } else {
                recognitionDataBuffer.put(tmpPcm);
            }

            if (recognitionDataBuffer.remaining() == 0) {
                recognitionDataBuffer.flip();

                // The whole backing array is passed with its capacity, which equals the frameSize
                // chosen in execute.
                recognitionResult = recognitonJniManager.gender_recognition_stream(recognitonJniManager.getHandler(null), recognitionDataBuffer.array(), recognitionDataBuffer.capacity(), 16000);
                MLog.i("recognitionResult : " + recognitionResult);

                // Collection starts over, so a long file can produce several results in turn.
                recognitionDataBuffer.clear();

                callBackResult(recognitionResult);
            }
        }

    }

    @Override
    protected void onStop() {
        // The resampler is closed before super.onStop releases the JNI manager.
        if (resampleHandle != -1) {
            recognitonJniManager.gender_resample_close(resampleHandle);
            resampleHandle = -1;
        }

        super.onStop();
    }

    /**
     * duration is in microseconds. Durations above 1.03 s and up to 2.06 s get 16384 samples
     * (1.024 s at 16 kHz), and longer ones get 32768 (2.048 s). An unknown duration (0) gets
     * 16384. Shorter files, missing files and any exception are each reported as 1005. For
     * example, a 1.5 s file gets 16384.
     */
    @Override
    protected void execute() {
        try {
            MLog.i("filepath : " + filePath);
            File file = new File(filePath);
            if (file.exists()) {
                initDecoder();

                if (duration > 1030000) {

                    if (duration <= 2060000) {
                        MLog.i("time <= 2060ms");
                        frameSize = 16384;
                    } else {
                        frameSize = 32768;
                        MLog.i("time > 2060ms");
                    }

                    doRecognition(frameSize);

                } else if (duration == 0) { //get duration fail, use a read buffer of 16384

                    frameSize = 16384;

                    doRecognition(frameSize);

                } else {
                    MLog.i("audio file is too little");
                    callbackError(1005, "can not have recogniton result,audio file len is less than 1s !",
                            recognitionCallback);

                }

            } else {
                MLog.i(filePath + " is not exists ,can not recognition");

                callbackError(1005, filePath + " is not exists ,can not recognition",
                        recognitionCallback);
            }

        } catch (IOException e) {
            e.printStackTrace();

            MLog.e("error", e);
            callbackError(1005, e.getMessage(),
                    recognitionCallback);
        } catch (Exception e) {
            e.printStackTrace();

            MLog.e("error", e);
            callbackError(1005, e.getMessage(),
                    recognitionCallback);

        } finally {
            releaseMediaCodec();
            releaseAudioTrack();
        }


    }

    /**
     * The buffer is created only when it is null, so a second run on the same object keeps the
     * first frameSize.
     */
    private void doRecognition(int frameSize) {
        if (recognitionDataBuffer == null) {
            recognitionDataBuffer = ShortBuffer.allocate(frameSize);
        }

        initAudioTrack();
        decode();
    }

    /**
     * Creates and starts a mono 16-bit stream track on the voice-call stream at the decoder's
     * rate. It does nothing if a track already exists or if the rate is still unknown.
     */
    public void initAudioTrack() {
        if (mAudioTrack == null) {
            if (mSampleRate != -1) {

                // The buffer is twice the platform's minimum size for these settings.
                mBufferSizeInBytes = AudioTrack.getMinBufferSize(mSampleRate, channelConfigPlay,
                        AudioFormat.ENCODING_PCM_16BIT) * 2;

                mAudioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
                        mSampleRate, channelConfigPlay,
                        AudioFormat.ENCODING_PCM_16BIT, mBufferSizeInBytes,
                        AudioTrack.MODE_STREAM);

                mAudioTrack.play();

            }
        }
    }

    private void releaseAudioTrack() {
        if (mAudioTrack != null) {
            // Pending data is flushed before stop. Exceptions from stop are caught so that release
            // always runs.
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

}
