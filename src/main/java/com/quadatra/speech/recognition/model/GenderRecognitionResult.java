/*
 * A mutable holder filled through setters, with ext passed along unchanged; a new object has
 * result 0 and gender 0, so gender matches none of the listed values until it is set.
 */
package com.quadatra.speech.recognition.model;

/**
 * 性别识别结果：result 0 = 成功，gender 1 = 男，2 = 女，失败时为 -1。
 */
public class GenderRecognitionResult {
    private int result;
    private int gender;
    private String ext;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
