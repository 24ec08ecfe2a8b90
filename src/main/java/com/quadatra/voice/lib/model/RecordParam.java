/*
 * Holds the mode, target path and tags of one recording. create() returns a Builder for mode and
 * path, while fileId and ext1 can be set only on the built object.
 */
package com.quadatra.voice.lib.model;

/**
 * Mode 1 records a file only; mode 2 also uploads it and mode 3 also asks for its text.
 */
public class RecordParam {
    /**
     * Stays 2 when the param is built without calling setMode.
     */
    private int mode = 2;
    private String fileId;
    private String filePath;
    private String ext1;

    public static Builder create() {
        return new Builder();
    }

    public int getMode() {
        return mode;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getExt1() {
        return ext1;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public static class Builder {
        /**
         * Every builder setter writes into this one instance, and builder() returns it rather than
         * a copy, so later setter calls also change params already returned.
         */
        private RecordParam param = new RecordParam();

        public Builder setMode(int mode) {
            param.mode = mode;
            return this;
        }

        public Builder setFilePath(String filePath) {
            param.filePath = filePath;
            return this;
        }

        public RecordParam builder() {
            return param;
        }
    }
}
