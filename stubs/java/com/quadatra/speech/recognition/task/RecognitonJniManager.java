package com.quadatra.speech.recognition.task;

/**
 * Stand-in for the native gender recognizer (its library and model cannot be had), computed from
 * the samples: a frame is voiced by its energy, the gender comes from the pitch found by
 * autocorrelation (1 below 165 Hz, 2 above, -1 with no pitch), resampling is linear.
 */
public class RecognitonJniManager {
    private static final double VOICED_RMS = 300;
    private volatile boolean valid;
    private int inRate;
    private int outRate;

    public void init(String modelPath, int bufferSize) {
        valid = true;
    }

    public boolean isRecognitionValid() {
        return valid;
    }

    public void release() {
        valid = false;
    }

    public long getHandler(Object unused) {
        return 1;
    }

    public int gender_recognition_frame_vad(short[] input, short[] frame) {
        double sum = 0;
        for (short sample : frame) {
            sum += sample * (double) sample;
        }
        return Math.sqrt(sum / frame.length) > VOICED_RMS ? 1 : 0;
    }

    public int gender_recognition_stream(long handle, short[] pcm, int len, int sampleRate) {
        int minLag = sampleRate / 400;
        int maxLag = Math.min(sampleRate / 60, len / 2);
        int bestLag = -1;
        double best = 0;
        for (int lag = minLag; lag <= maxLag; lag++) {
            double sum = 0;
            for (int i = 0; i + lag < len; i++) {
                sum += pcm[i] * (double) pcm[i + lag];
            }
            if (sum > best) {
                best = sum;
                bestLag = lag;
            }
        }
        if (bestLag <= 0) {
            return -1;
        }
        return sampleRate / (double) bestLag < 165 ? 1 : 2;
    }

    public long gender_resample_init(int inRate, int outRate) {
        this.inRate = inRate;
        this.outRate = outRate;
        return 1;
    }

    public int gender_resample_run(long handle, short[] input, int len, short[] output) {
        int outLen = Math.min(output.length, (int) ((long) len * outRate / inRate));
        for (int i = 0; i < outLen; i++) {
            double pos = i * (double) inRate / outRate;
            int index = (int) pos;
            int next = Math.min(index + 1, len - 1);
            output[i] = (short) (input[index] + (input[next] - input[index]) * (pos - index));
        }
        return outLen;
    }

    public void gender_resample_close(long handle) {
        inRate = 0;
        outRate = 0;
    }
}
