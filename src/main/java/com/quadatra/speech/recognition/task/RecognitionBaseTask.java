/*
 * Base task for gender recognition. The constructor creates a main-thread Handler and a JNI
 * manager; onStart loads the model and onStop releases it. Subclasses do their work in execute and
 * report through callBackResult or callbackError. Both methods post to the main thread, so
 * callbacks never run on the worker thread.
 */
package com.quadatra.speech.recognition.task;

import android.os.Handler;
import android.os.Looper;

import com.quadatra.speech.recognition.interfaces.RecognitionCallback;
import com.quadatra.speech.recognition.model.GenderRecognitionResult;
import com.quadatra.speech.recognition.model.RecognitionError;
import com.quadatra.speech.recognition.model.RecongnitionParam;
import com.lib.commonlib.CommonLib;
import com.lib.commonlib.task.BaseTask;

/**
 * 性别识别基类
 *
 */

public abstract class RecognitionBaseTask extends BaseTask {

    protected Handler handler;

    protected RecognitionCallback recognitionCallback;

    protected RecongnitionParam recongnitionParam;

    protected RecognitonJniManager recognitonJniManager;

    public RecognitionBaseTask() {
        // Bound to the main looper, so results and errors reach callbacks on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.recognitonJniManager = new RecognitonJniManager();
    }

    @Override
    protected void onStart() {
        // Loads model.dat from the app's files directory and passes 16384 to init. This must run
        // before any recognition call.
        recognitonJniManager.init(CommonLib.getInstance().getContext().getFilesDir().getPath() + "/model.dat", 16384);
    }

    @Override
    protected void onStop() {
        recognitonJniManager.release();
    }

    public RecognitionCallback getRecognitionCallback() {
        return recognitionCallback;
    }

    public void setRecognitionCallback(RecognitionCallback recognitionCallback) {
        this.recognitionCallback = recognitionCallback;
    }

    public RecongnitionParam getRecongnitionParam() {
        return recongnitionParam;
    }

    public void setRecongnitionParam(RecongnitionParam recongnitionParam) {
        this.recongnitionParam = recongnitionParam;
    }

    /**
     * Unlike callbackError, this reads recongnitionParam without a null check, so
     * setRecongnitionParam must be called before a result is delivered. Results 1 and 2 map to
     * that gender with result 0; anything else maps to gender -1 and result -1.
     */
    protected void callBackResult(int result) {

        GenderRecognitionResult genderResult = new GenderRecognitionResult();
        genderResult.setExt(recongnitionParam.getExt());
        // 1 and 2 are the recognized genders, anything else is a failure
        if (result == 1 || result == 2) {
            genderResult.setGender(result);
            genderResult.setResult(0);
        } else {
            genderResult.setGender(-1);
            genderResult.setResult(-1);
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The field is read when the post runs, so the callback in place at that moment is
                // the one used.
                if (recognitionCallback != null)
                    recognitionCallback.onResult(genderResult);
            }
        });

    }

    /**
     * The callback is passed in and captured when posted, unlike callBackResult, which reads the
     * field later.
     */
    protected void callbackError(final int errorCode, final String errorInfo, final RecognitionCallback callback) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    RecognitionError recognitionError = new RecognitionError();
                    recognitionError.setErrorCode(errorCode);
                    recognitionError.setErrorInfo(errorInfo);

                    // ext is attached only when a parameter object was set.
                    if (recongnitionParam != null) {
                        recognitionError.setExt(recongnitionParam.getExt());
                    }

                    callback.onError(recognitionError);
                }
            }
        });
    }
}
