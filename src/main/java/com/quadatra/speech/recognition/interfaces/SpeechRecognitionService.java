/*
 * Declares an init and release lifecycle around starting and stopping gender recognition; the
 * RecongnitionParam picks the source, and the RecognitionCallback receives the outcome.
 */
package com.quadatra.speech.recognition.interfaces;

import android.content.Context;

import com.quadatra.speech.recognition.model.RecongnitionParam;
import com.quadatra.speech.recognition.model.SpeechParams;

/**
 * 语音识别服务：识别麦克风、本地文件或网络文件中说话人的性别。
 */
public interface SpeechRecognitionService {

    void init(Context context, SpeechParams speechParams);

    void release();

    void startGenderRecongnition(RecongnitionParam recongnitionParam, RecognitionCallback recognitionCallback);

    void stopGenderRecongnition();
}
