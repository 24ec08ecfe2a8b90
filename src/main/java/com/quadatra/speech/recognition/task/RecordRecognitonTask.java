/*
 * Captures 16 kHz microphone audio through the inherited record task and runs a native gender
 * classifier over it. onStart initialises the native manager with a model file and the buffer
 * size, then registers this object for audio data and status before starting the base task. onStop
 * stops the base task first and then releases the native manager. Each PCM frame goes through a
 * native per-frame check, accepted frames fill a fixed buffer, and every full buffer yields one
 * GenderRecognitionResult that is posted to the callback on the main thread.
 */
package com.quadatra.speech.recognition.task;

import android.os.Handler;
import android.os.Looper;

import com.quadatra.speech.recognition.interfaces.RecognitionCallback;
import com.quadatra.speech.recognition.model.GenderRecognitionResult;
import com.quadatra.speech.recognition.model.RecongnitionParam;
import com.lib.commonlib.CommonLib;
import com.lib.commonlib.utils.MLog;
import com.norletix.audio.base.AudioRecordTaskImpl;
import com.norletix.audio.interfaces.AudioDataCallback;
import com.norletix.audio.interfaces.AudioStatusCallback;
import com.norletix.audio.model.AudioParam;

import java.nio.ShortBuffer;

public class RecordRecognitonTask extends AudioRecordTaskImpl implements AudioDataCallback, AudioStatusCallback {
    /**
     * Output of the per-frame native call; sized from the first frame's length and reused, so
     * later frames are expected to have that same length.
     */
    private short[] tmpPcm;
    /**
     * Collects accepted samples until frameSize are held; allocated on the first data and cleared
     * after each recognition, so its contents carry over between onData calls.
     */
    private ShortBuffer recognitionDataBuffer;
    /**
     * Bound to the main looper, so results reach the callback on the UI thread whatever thread
     * delivers the audio.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Capacity in samples of the recognition buffer and the size handed to native init; one result
     * is produced per this many accepted samples.
     */
    private int frameSize = 32768;
    private RecongnitionParam recongnitionParam;
    private RecognitonJniManager recognitonJniManager = new RecognitonJniManager();
    private RecognitionCallback recognitionCallback;

    public RecordRecognitonTask(RecongnitionParam recongnitionParam, RecognitionCallback recognitionCallback) {
        this.recongnitionParam = recongnitionParam;
        this.recognitionCallback = recognitionCallback;
    }

    @Override
    protected void onStart() {
        // The model path is the app's files directory plus model.dat, which relies on CommonLib
        // already holding a context.
        recognitonJniManager.init(CommonLib.getInstance().getContext().getFilesDir().getPath() + "/model.dat", frameSize);
        AudioParam audioParam = new AudioParam();
        audioParam.setSampleSizeInHz(16000);
        setAudioParam(audioParam);
        setAudioStatusCallback(this);
        setAudioDataCallback(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        recognitonJniManager.release();
    }

    @Override
    public void onData(int type, Object data, int size) {
        // Type 2 carries PCM samples as short[]
        if (type == 2) {
            short[] rawPcm = (short[]) data;
            if (recognitionDataBuffer == null) {
                recognitionDataBuffer = ShortBuffer.allocate(frameSize);
            }
            if (tmpPcm == null) {
                tmpPcm = new short[rawPcm.length];
            }
            // Only a return of 1 lets this frame's output in tmpPcm into the buffer; any other
            // value drops the frame.
            int vadRet = recognitonJniManager.gender_recognition_frame_vad(rawPcm, tmpPcm);
            if (vadRet == 1) {
                // When the frame is larger than the space left, only the first remainSize samples
                // are copied and the rest of that frame is discarded; e.g. with 128 slots left and
                // a 320-sample frame, 128 samples go in, the buffer becomes full and 192 are lost.
                int remainSize = recognitionDataBuffer.remaining();
                if (remainSize < tmpPcm.length) {
                    recognitionDataBuffer.put(tmpPcm, 0, remainSize);
                } else {
                    recognitionDataBuffer.put(tmpPcm);
                }
                if (recognitionDataBuffer.remaining() == 0) {
                    // flip moves the position back to 0, but the native call reads the whole
                    // backing array with capacity as its length, so all 32768 samples are passed.
                    recognitionDataBuffer.flip();
                    int recognitionResult = recognitonJniManager.gender_recognition_stream(recognitonJniManager.getHandler(null), recognitionDataBuffer.array(),
                            recognitionDataBuffer.capacity(), getAudioParam().sampleSizeInHz);
                    MLog.i("recognitionResult : " + recognitionResult);
                    // clear readies the buffer for the next 32768 samples; old samples are
                    // overwritten, not zeroed.
                    recognitionDataBuffer.clear();
                    final GenderRecognitionResult result = new GenderRecognitionResult();
                    result.setExt(recongnitionParam.getExt());
                    // Codes 1 and 2 pass through as the gender with result 0; any other code
                    // becomes gender -1 and result -1.
                    switch (recognitionResult) {
                        case 1:
                            result.setGender(recognitionResult);
                            result.setResult(0);
                            break;
                        case 2:
                            result.setGender(recognitionResult);
                            result.setResult(0);
                            break;
                        default:
                            result.setGender(-1);
                            result.setResult(-1);
                            break;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked when the task runs, because setRecognitionCallback may
                            // replace or null the callback after the post.
                            if (recognitionCallback != null) {
                                recognitionCallback.onResult(result);
                            }
                        }
                    });
                }
            }

        }
    }

    @Override
    public void onStatus(int status, String statusInfo, String extra) {
        // Status events from the base task are only logged.
        MLog.i("status : " + status + ", statusInfo : " + statusInfo + " extra : " + extra);
    }

    public void setRecognitionCallback(RecognitionCallback recognitionCallback) {
        this.recognitionCallback = recognitionCallback;
    }
}
