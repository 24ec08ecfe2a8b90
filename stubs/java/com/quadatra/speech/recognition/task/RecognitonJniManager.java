package com.quadatra.speech.recognition.task;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native gender recognizer (RecognitonJniManager), whose library and model.dat
 * cannot be had; no library or model is loaded. Plain computations on the samples: a frame is
 * voiced by its energy, the gender is told by the median pitch found by autocorrelation (below
 * 165 Hz gives 1 = male, above gives 2 = female), resampling is linear interpolation.
 */
public class RecognitonJniManager {
    private static final int VAD_RMS = 300;
    private static final double PITCH_SPLIT_HZ = 165;

    private final Map<Long, int[]> resamplers = new ConcurrentHashMap<>();
    private final AtomicLong nextHandle = new AtomicLong(1);
    private volatile boolean valid;

    public void init(String modelPath, int bufSize) {
        valid = true;
    }

    public void release() {
        valid = false;
        resamplers.clear();
    }

    public boolean isRecognitionValid() {
        return valid;
    }

    public long getHandler(Object context) {
        return valid ? 1 : 0;
    }

    /**
     * @return 1 = male, 2 = female, -1 when no pitch is found or not initialised
     */
    public int gender_recognition_stream(long handle, short[] pcm, int len, int rate) {
        if (handle == 0) {
            return -1;
        }
        int window = rate / 20;
        double[] pitches = new double[len / window];
        int found = 0;
        for (int start = 0; start + window <= len; start += window) {
            double pitch = pitch(pcm, start, window, rate);
            if (pitch > 0) {
                pitches[found++] = pitch;
            }
        }
        if (found == 0) {
            return -1;
        }
        Arrays.sort(pitches, 0, found);
        return pitches[found / 2] < PITCH_SPLIT_HZ ? 1 : 2;
    }

    /**
     * Pitch in Hz of one window by autocorrelation over 60..400 Hz, 0 when unvoiced.
     */
    private static double pitch(short[] pcm, int start, int window, int rate) {
        int bestLag = 0;
        double best = 0;
        double energy = 0;
        for (int i = start; i < start + window; i++) {
            energy += (double) pcm[i] * pcm[i];
        }
        for (int lag = rate / 400; lag <= rate / 60 && lag < window; lag++) {
            double sum = 0;
            for (int i = start; i + lag < start + window; i++) {
                sum += (double) pcm[i] * pcm[i + lag];
            }
            if (sum > best) {
                best = sum;
                bestLag = lag;
            }
        }
        return bestLag == 0 || best < 0.3 * energy ? 0 : (double) rate / bestLag;
    }

    /**
     * Copies the frame to out (in and out may be the same array).
     *
     * @return 1 when the frame is voiced
     */
    public int gender_recognition_frame_vad(short[] in, short[] out) {
        int len = Math.min(in.length, out.length);
        double sum = 0;
        for (int i = 0; i < len; i++) {
            sum += (double) in[i] * in[i];
            out[i] = in[i];
        }
        return len > 0 && Math.sqrt(sum / len) >= VAD_RMS ? 1 : 0;
    }

    public long gender_resample_init(int inRate, int outRate) {
        long handle = nextHandle.getAndIncrement();
        resamplers.put(handle, new int[]{inRate, outRate});
        return handle;
    }

    /**
     * @return the number of samples written to out
     */
    public int gender_resample_run(long handle, short[] in, int len, short[] out) {
        int[] rates = resamplers.get(handle);
        if (rates == null) {
            return 0;
        }
        int n = Math.min(out.length, (int) ((long) len * rates[1] / rates[0]));
        for (int j = 0; j < n; j++) {
            double pos = (double) j * rates[0] / rates[1];
            int a = (int) pos;
            int b = Math.min(a + 1, len - 1);
            out[j] = (short) (in[a] + (in[b] - in[a]) * (pos - a));
        }
        return n;
    }

    public void gender_resample_close(long handle) {
        resamplers.remove(handle);
    }
}
