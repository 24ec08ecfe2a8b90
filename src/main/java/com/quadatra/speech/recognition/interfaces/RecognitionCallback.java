/*
 * Receives the outcome of one gender recognition: a GenderRecognitionResult through onResult, or a
 * RecognitionError through onError.
 */
package com.quadatra.speech.recognition.interfaces;

import com.quadatra.speech.recognition.model.GenderRecognitionResult;
import com.quadatra.speech.recognition.model.RecognitionError;

/**
 * 性别识别回调，在主线程回调。
 */
public interface RecognitionCallback {

    void onResult(GenderRecognitionResult result);

    void onError(RecognitionError error);
}
