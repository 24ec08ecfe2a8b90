/*
 * A mutable holder of an error code, its text and an ext string, each set through a setter; a new
 * object has code 0 and null strings.
 */
package com.quadatra.speech.recognition.model;

/**
 * 识别错误
 */
public class RecognitionError {
    private int errorCode;
    private String errorInfo;
    private String ext;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
