/*
 * Describes one recognition request: the source, where to read it and what to pass back. A new
 * object has recognitionType 0, the microphone, and null filePath and ext until the setters fill
 * them.
 */
package com.quadatra.speech.recognition.model;

/**
 * 识别参数
 */
public class RecongnitionParam {
    /**
     * 0 = 麦克风, 1 = 本地文件, 2 = 网络文件
     */
    private int recognitionType;
    /**
     * 文件路径或 URL
     */
    private String filePath;
    /**
     * 透传给回调的扩展信息
     */
    private String ext;

    public int getRecognitionType() {
        return recognitionType;
    }

    public void setRecognitionType(int recognitionType) {
        this.recognitionType = recognitionType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
