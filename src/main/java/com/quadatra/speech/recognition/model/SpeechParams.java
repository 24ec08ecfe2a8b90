package com.quadatra.speech.recognition.model;

/**
 * 语音识别服务参数
 */
public class SpeechParams {
}
