/*
 * Records audio and can also run gender recognition on it. In onStart it puts its own status and
 * data wrappers in front of the base recorder, and it loads a native model when recognition is
 * enabled and model.dat is present. Each short-sample buffer is resampled to 16000 Hz when needed
 * and cut into 160-sample frames. Frames that voice detection marks as voiced fill a buffer, and
 * every full buffer is classified into recognitionResult. Every buffer then goes on to the
 * caller's own listeners. onStop closes the native resources.
 */
package com.quadatra.voice.lib.task;

import com.quadatra.speech.recognition.task.RecognitonJniManager;
import com.lib.commonlib.CommonLib;
import com.lib.commonlib.utils.FileUtil;
import com.lib.commonlib.utils.MLog;
import com.norletix.audio.base.AudioRecordFileTaskImpl;
import com.norletix.audio.interfaces.AudioDataCallback;
import com.norletix.audio.interfaces.AudioStatusCallback;

import java.nio.ShortBuffer;

/**
 * 添加性别识别功能
 */


public class RecognitionRecordTask extends AudioRecordFileTaskImpl {


    //性别识别相关
    private ShortBuffer voicedBuffer;
    /**
     * Native recognizer. onStart initialises it only when recognition is enabled and the model
     * file exists, and onStop releases it.
     */
    private RecognitonJniManager jniManager = new RecognitonJniManager();
    /**
     * Capacity of voicedBuffer in samples. A classification runs each time 32768 voiced samples
     * have gathered, which is about two seconds at 16000 Hz.
     */
    private int bufferSize = 1024 * 32;
    /**
     * Reusable 160-sample work frame, created when the first data arrives.
     */
    private short[] frame;
    private AudioStatusCallback statusListener;
    private AudioDataCallback dataListener;

    /**
     * Stays -1 until the first full voiced buffer has been classified, then holds the latest
     * native result.
     */
    protected int recognitionResult = -1;  // 当前音频验证结果
    /**
     * -1 means no resampler is open, and onStop closes it only when the value differs.
     */
    private long resampleHandle = -1;   //调用jni 使用的参数

    //在初始化时  设置此项.
    protected boolean genderRecognitionFlag = false;

    @Override
    protected void onStart() {
        // Registers the wrappers with the base class directly, because the overridden setters
        // below only store the caller's listeners for forwarding.
        super.setAudioDataCallback(recognitionDataCallback);
        super.setAudioStatusCallback(recognitionStatusCallback);
        // Recognition is set up only when the flag is on and model.dat exists in the app files
        // directory, which is where VoiceRecorder copies it from assets.
        if (!(genderRecognitionFlag && FileUtil.isFileExists(CommonLib.getInstance().getContext().getFilesDir().getPath() + "/model.dat"))) {
            MLog.i("genderRecognitionFlag : " + genderRecognitionFlag);
        } else {
            jniManager.init(CommonLib.getInstance().getContext().getFilesDir().getPath() + "/model.dat", bufferSize);
            // An 8000 Hz source gets a resampler to 16000 Hz, the rate the recognizer is fed.
            if(audioParam.sampleSizeInHz == 8000){
                resampleHandle = jniManager.gender_resample_init(audioParam.sampleSizeInHz, 16000);
            }
        }
        // The base start runs after setup, so the wrappers and native state are in place before
        // audio flows.
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the resampler before releasing the recognizer, and resets the handle to -1 so a
        // second stop does not close it again.
        if(genderRecognitionFlag){
            if (resampleHandle !=-1 ){
                jniManager.gender_resample_close(resampleHandle);
                resampleHandle = -1;
            }
            jniManager.release();
        }
    }



    private AudioStatusCallback recognitionStatusCallback = new AudioStatusCallback() {
        @Override
        public void onStatus(int status, String statusInfo, String desc) {
            MLog.i("AudioRecordRecognitonTask onStatus :" + status + " statusInfo : " + statusInfo);
            if (statusListener != null) {
                statusListener.onStatus(status, statusInfo, desc);
            }
        }
    };

    private AudioDataCallback recognitionDataCallback = new AudioDataCallback() {

        private short[] resampleInput;
        private short[] resampleOutput;

        @Override
        public void onData(int type, Object data, int length) {
            // Recognition work runs only for type 2 buffers, read as short arrays, and only while
            // the native side reports it is valid. Every buffer still reaches the caller's
            // listener afterwards.
            if (genderRecognitionFlag && jniManager.isRecognitionValid()) {
                if (type == 2) {
                    short[] source = (short[]) data;

                    if (voicedBuffer == null) {
                        voicedBuffer = ShortBuffer.allocate(bufferSize);
                    }
                    if (frame == null) {
                        frame = new short[160];
                    }
                    //采样率不是16000时, 先重采样到16000
                    if(audioParam.sampleSizeInHz != 16000 ){
                        // Each 80-sample chunk at 8000 Hz yields 160 samples at 16000 Hz, which is
                        // one recognition frame. Samples past the last whole chunk are dropped, so
                        // a 500-sample buffer gives 6 chunks and loses 20 samples.
                        if (resampleInput == null) {
                            resampleInput = new short[80];
                        }
                        if (resampleOutput == null) {
                            resampleOutput = new short[160];
                        }
                        int times = source.length / resampleInput.length;
                        int offset = 0;
                        for (int i = 0; i < times; i++) {
                            System.arraycopy(source, offset, resampleInput, 0, resampleInput.length);
                            offset += resampleInput.length;
                            jniManager.gender_resample_run(resampleHandle, resampleInput, resampleInput.length, resampleOutput);

                            processFrames(resampleOutput);

                        }
                    }else{
                        processFrames(source);
                    }
                }
            }
            if (dataListener != null) {
                dataListener.onData(type, data, length);
            }
        }

        // Splits the samples into 160-sample frames, runs voice detection on each and appends the
        // voiced frames to voicedBuffer. A tail shorter than 160 samples is ignored.
        private void processFrames(short[] samples) {
            int times;
            int vadResult;
            int offset;

            times = samples.length / 160;
            int frameSize = 0;
            offset = 0;
            for (int i = 0; i < times; i++) {
                System.arraycopy(samples, offset, frame, 0, frame.length);
                offset += frame.length;
                vadResult = jniManager.gender_recognition_frame_vad(samples, frame);
                if (vadResult == 1) {
                    // When fewer than 160 slots remain, only that many samples are kept and the
                    // rest of the frame is dropped. After 204 frames fill 32640 slots, the next
                    // frame adds just 128 samples.
                    frameSize = voicedBuffer.remaining();
                    if (frameSize < frame.length) {
                        voicedBuffer.put(frame, 0, frameSize);
                    } else {
                        voicedBuffer.put(frame);
                    }

                    // A full buffer is classified over its whole backing array at 16000 Hz, then
                    // cleared so gathering starts again from zero.
                    if (voicedBuffer.remaining() == 0) {
                        voicedBuffer.flip();
                        recognitionResult = jniManager.gender_recognition_stream(jniManager.getHandler(null), voicedBuffer.array(), voicedBuffer.capacity(), 16000);
                        MLog.i("recognitionResult : " + recognitionResult);
                        voicedBuffer.clear();
                    }
                }
            }
        }
    };

    /**
     * Overridden so outside callers cannot replace the internal wrapper. Their listener is stored
     * here and called from recognitionStatusCallback.
     */
    @Override
    public void setAudioStatusCallback(AudioStatusCallback listener) {
        this.statusListener = listener;
    }

    /**
     * Same pattern for data: the caller's listener receives each buffer after recognition has
     * handled it.
     */
    @Override
    public void setAudioDataCallback(AudioDataCallback listener) {
        this.dataListener = listener;
    }

    /**
     * Set this before start, because onStart reads it to decide whether to load the model and
     * onStop reads it to decide whether to release it.
     */
    public void setGenderRecognitionFlag(boolean genderRecognitionFlag) {
        this.genderRecognitionFlag = genderRecognitionFlag;
    }
}
