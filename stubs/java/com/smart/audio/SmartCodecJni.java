package com.smart.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.codec.CodecManager;
import com.norletix.audio.codec.interfaces.CodecJni;
import com.norletix.audio.interfaces.AudioDataCallback;
import com.norletix.audio.interfaces.AudioDataObtain;
import com.norletix.audio.utils.AudioDataUtils;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native codec library "smartvoice" (SmartCodecJni), which cannot be had; no
 * library is loaded. Opus is handed on to Concentus. AMR-NB and AMR-WB frames carry the real
 * header byte (frame type in bits 3-6) and frame sizes; the payload is a plain packing of the
 * samples (mu-law block means), decoded by interpolation. Echo suppression, gain, voice detection
 * and resampling are plain computations on the samples. OpenSL ES capture and playback run on
 * android.media.AudioRecord and AudioTrack.
 */
public class SmartCodecJni implements CodecJni {
    private static final int[] NB_SIZES = {12, 13, 15, 17, 19, 20, 26, 31};
    private static final int[] WB_SIZES = {17, 23, 32, 36, 40, 46, 50, 58, 60};
    private static final int VAD_RMS = 100;

    private final Map<Long, Object> handles = new ConcurrentHashMap<>();
    private final AtomicLong nextHandle = new AtomicLong(1);
    private int sampleRate = 8000;
    private int analogLevel = 200;
    private double captureRms;
    private double renderRms;

    private volatile AudioDataCallback dataCallback;
    private volatile AudioDataObtain<short[]> dataObtain;
    private final BlockingQueue<short[]> recordQueue = new ArrayBlockingQueue<>(50);
    private AudioRecord audioRecord;
    private volatile boolean recording;
    private Thread recordThread;
    private AudioTrack audioTrack;
    private volatile boolean playing;
    private Thread playThread;

    private long put(Object state) {
        long handle = nextHandle.getAndIncrement();
        handles.put(handle, state);
        return handle;
    }

    /**
     * Only the sample rate is kept; the echo, noise, voice-detection and gain switches, their
     * levels and jniPlayRecord have no effect in this stub.
     */
    @Override
    public void init(int sampleRate, int aec, int ns, int vad, int agc, int nsLevel, int agcMode, int aecTailMs,
                     boolean jniPlayRecord) {
        this.sampleRate = sampleRate;
    }

    @Override
    public void close() {
        process_opensles_recordstop();
        process_opensles_playstop();
        handles.clear();
    }

    // ---- AMR-NB / AMR-WB: header byte (FT << 3 | Q) then the payload of that frame type ----

    private static int encodeAmr(short[] pcm, byte[] out, int mode, int[] sizes) {
        int ft = Math.max(0, Math.min(mode, sizes.length - 1));
        int bytes = sizes[ft];
        if (out.length < bytes + 1) {
            return -1;
        }
        // The header byte follows the AMR storage layout, but the payload holds mu-law block means
        // instead of coded speech, so only the frame sizes match real AMR.
        out[0] = (byte) (ft << 3 | 0x04);
        pack(pcm, pcm.length, out, 1, bytes);
        return bytes + 1;
    }

    private static void decodeAmr(byte[] in, short[] out, int[] size, int[] sizes, int samples) {
        int ft = (in[0] & 0x78) >> 3;
        size[0] = 0;
        size[1] = 0;
        if (ft < sizes.length && in.length >= sizes[ft] + 1) {
            size[0] = sizes[ft] + 1;
            size[1] = Math.min(samples, out.length);
            unpack(in, 1, sizes[ft], out, size[1]);
        }
    }

    @Override
    public long AMREncodeCreate(int dtx) {
        return put("amr");
    }

    @Override
    public int AMREncodeRun(long handle, short[] pcm, byte[] out, int mode, int param) {
        // dtx and param have no effect, and mode only picks the frame size, clamped to the table;
        // for example, mode 7 gives 31 payload bytes and a return of 32.
        return handles.containsKey(handle) ? encodeAmr(pcm, out, mode, NB_SIZES) : -1;
    }

    @Override
    public void AMREncodeClose(long handle) {
        handles.remove(handle);
    }

    @Override
    public long AMRDecodeCreate() {
        return put("amr");
    }

    @Override
    public void AMRDecodeRun(long handle, byte[] in, short[] out, int[] size) {
        // The handle is not checked here, and every readable frame yields 160 samples (320 for
        // wideband below), whatever its frame type.
        decodeAmr(in, out, size, NB_SIZES, 160);
    }

    @Override
    public void AMRDecodeClose(long handle) {
        handles.remove(handle);
    }

    @Override
    public long AmrwbEncoder_open() {
        return put("amrwb");
    }

    @Override
    public int AmrwbEncoder_pcm2amr(long handle, short[] pcm, byte[] out, int mode, int param) {
        return handles.containsKey(handle) ? encodeAmr(pcm, out, mode, WB_SIZES) : -1;
    }

    @Override
    public void AmrwbEncoder_close(long handle) {
        handles.remove(handle);
    }

    @Override
    public long AmrwbDecoder_open() {
        return put("amrwb");
    }

    @Override
    public void AmrwbDecoder_amr2pcm(long handle, byte[] in, short[] out, int[] size) {
        decodeAmr(in, out, size, WB_SIZES, 320);
    }

    @Override
    public void AmrwbDecoder_close(long handle) {
        handles.remove(handle);
    }

    // ---- Opus through Concentus: each frame is [length byte counting itself][opus packet] ----

    @Override
    public long OpusEncodeCreat(int sampleRate, int channels) {
        try {
            return put(new OpusEncoder(sampleRate, channels, OpusApplication.OPUS_APPLICATION_VOIP));
        } catch (Exception e) {
            MLog.e("opus encoder create error", e);
            return -1;
        }
    }

    @Override
    public void OpusEncodeInit(long handle, int bitrate, int param) {
        Object encoder = handles.get(handle);
        if (encoder instanceof OpusEncoder) {
            ((OpusEncoder) encoder).setBitrate(bitrate);
        }
    }

    @Override
    public int OpusEncodeRun(long handle, short[] pcm, byte[] out) {
        Object encoder = handles.get(handle);
        try {
            int len = ((OpusEncoder) encoder).encode(pcm, 0, pcm.length, out, 1, Math.min(out.length - 1, 126));
            out[0] = (byte) (len + 1);
            return len + 1;
        } catch (Exception e) {
            MLog.e("opus encode error", e);
            return -1;
        }
    }

    @Override
    public void OpusEncodeClose(long handle) {
        handles.remove(handle);
    }

    @Override
    public long OpusDecodeCreat(int sampleRate) {
        try {
            return put(new OpusDecoder(sampleRate, 1));
        } catch (Exception e) {
            MLog.e("opus decoder create error", e);
            return -1;
        }
    }

    @Override
    public int OpusDecodeRun(long handle, byte[] in, short[] out) {
        Object decoder = handles.get(handle);
        try {
            return ((OpusDecoder) decoder).decode(in, 1, in.length - 1, out, 0, out.length, false);
        } catch (Exception e) {
            MLog.e("opus decode error", e);
            return -1;
        }
    }

    @Override
    public void OpusDecodeClose(long handle) {
        handles.remove(handle);
    }

    // ---- AAC: 1024 samples a frame, packed into bitrate-sized frames ----

    @Override
    public long AACEncoder_open(int sampleRate, int bitrate, int channels, int[] sizes) {
        sizes[0] = 1024;
        // This is not AAC: each frame is a block-mean packing sized from the bitrate, e.g. 64000
        // bps at 16000 Hz gives 64000*1024/16000/8 = 512 bytes.
        sizes[1] = bitrate * 1024 / Math.max(1, sampleRate) / 8;
        return put(sizes[1]);
    }

    @Override
    public int AACEncoder_run(long handle, short[] pcm, int len, byte[] out, int outLen) {
        Object bytes = handles.get(handle);
        if (!(bytes instanceof Integer)) {
            return -1;
        }
        int n = Math.min((Integer) bytes, outLen);
        pack(pcm, Math.min(len, pcm.length), out, 0, n);
        return n;
    }

    @Override
    public void AACEncoder_close(long handle) {
        handles.remove(handle);
    }

    @Override
    public long AACDecoder_open() {
        return put("aac");
    }

    @Override
    public void AACDecoder_run(long handle, byte[] in, int len, int flag, short[] out, int[] info) {
        // flag is ignored, and the decoder reports up to 1024 samples interpolated from the packed
        // bytes.
        info[0] = Math.min(1024, out.length);
        unpack(in, 0, Math.min(len, in.length), out, info[0]);
    }

    @Override
    public void AACDecoder_close(long handle) {
        handles.remove(handle);
    }

    // ---- echo suppression, gain, voice detection ----

    @Override
    public void AGCSetAnalogLevel(int level) {
        analogLevel = level;
    }

    /**
     * Raises the level by one step for a quiet capture, lowers it for a loud one (0..255).
     */
    @Override
    public int AGCAnalogLevel() {
        // Gain control here only moves the stored level by one per call, judged from the last
        // captured RMS, e.g. RMS 500 at level 200 returns 201; no gain touches the samples.
        if (captureRms < 1000 && analogLevel < 255) {
            analogLevel++;
        } else if (captureRms > 16000 && analogLevel > 0) {
            analogLevel--;
        }
        return analogLevel;
    }

    /**
     * Attenuates the captured block to a quarter while the far end plays louder than it.
     */
    @Override
    public void ProcessCaptureData(short[] data, int offset, int channels, int voice) {
        captureRms = rms(data, data.length);
        // Echo suppression here is a fixed divide by four of the whole array when the last render
        // block was louder; offset, channels and voice are ignored.
        if (renderRms > VAD_RMS && captureRms < renderRms) {
            for (int i = 0; i < data.length; i++) {
                data[i] = (short) (data[i] / 4);
            }
        }
    }

    @Override
    public void ProcessRenderData(short[] data, int offset) {
        renderRms = rms(data, data.length);
    }

    @Override
    public int VADActiveVoice() {
        return captureRms >= VAD_RMS ? 1 : 0;
    }

    @Override
    public int VADActiveVoiceRun(short[] data, int len) {
        return rms(data, Math.min(len, data.length)) >= VAD_RMS ? 1 : 0;
    }

    // ---- resampling by linear interpolation ----

    @Override
    public long ResampleCreate(int inputRate, int outputRate) {
        return put(new int[]{inputRate, outputRate});
    }

    @Override
    public int ResampleRun(long handle, short[] in, int len, short[] out) {
        int[] rates = (int[]) handles.get(handle);
        // This is plain linear interpolation without filtering; e.g. 8000 to 16000 Hz with len 160
        // gives 320 samples, with out[1] at pos 0.5 halfway between in[0] and in[1].
        int n = Math.min(out.length, (int) ((long) len * rates[1] / rates[0]));
        for (int j = 0; j < n; j++) {
            double pos = (double) j * rates[0] / rates[1];
            int a = (int) pos;
            int b = Math.min(a + 1, len - 1);
            out[j] = (short) (in[a] + (in[b] - in[a]) * (pos - a));
        }
        return n;
    }

    @Override
    public void ResampleClose(long handle) {
        handles.remove(handle);
    }

    @Override
    public void bw_run(short[] in, short[] out, int len) {
        // Bandwidth processing is a straight copy in this stub.
        System.arraycopy(in, 0, out, 0, Math.min(len, Math.min(in.length, out.length)));
    }

    // ---- OpenSL ES capture: frames of the codec's framesPerBuffer, read in real time ----

    @Override
    public synchronized int process_opensles_recordstart() {
        if (recording) {
            return 0;
        }
        final int frames = CodecManager.getInstance().getCodecParam().framesPerBuffer;
        try {
            int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minBufferSize, frames * 4));
            audioRecord.startRecording();
        } catch (Exception e) {
            MLog.e("opensles record start error", e);
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
            return -1;
        }
        recording = true;
        recordQueue.clear();
        final AudioRecord record = audioRecord;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (recording) {
                    short[] frame = new short[frames];
                    int len = record.read(frame, 0, frames);
                    if (len < 0) {
                        break;
                    }
                    if (len == frames) {
                        AudioDataCallback callback = dataCallback;
                        if (callback != null) {
                            callback.onData(2, frame, AudioDataUtils.computeLevel(frame));
                        } else {
                            recordQueue.offer(frame);
                        }
                    }
                }
            }
        });
        recordThread.setName("opensles record");
        recordThread.start();
        return 0;
    }

    @Override
    public synchronized void process_opensles_recordstop() {
        recording = false;
        if (recordThread != null) {
            try {
                recordThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            recordThread = null;
        }
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * @return samples copied, 0 when no frame is waiting
     */
    @Override
    public int process_opensles_getrecorddata(short[] data) {
        short[] frame = recordQueue.poll();
        if (frame == null) {
            return 0;
        }
        int len = Math.min(frame.length, data.length);
        System.arraycopy(frame, 0, data, 0, len);
        return len;
    }

    @Override
    public void setAudioDataCallback(AudioDataCallback callback) {
        dataCallback = callback;
    }

    // ---- OpenSL ES playback: pulls the registered obtain, or plays what is put ----

    @Override
    public synchronized int process_opensles_playstart() {
        if (playing) {
            return 0;
        }
        try {
            int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBufferSize, 3200), AudioTrack.MODE_STREAM);
            audioTrack.play();
        } catch (Exception e) {
            MLog.e("opensles play start error", e);
            return -1;
        }
        playing = true;
        final AudioTrack track = audioTrack;
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (playing) {
                    AudioDataObtain<short[]> obtain = dataObtain;
                    short[] data = obtain == null ? null : obtain.getData();
                    if (data != null) {
                        track.write(data, 0, data.length);
                    } else {
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
        });
        playThread.setName("opensles play");
        playThread.start();
        return 0;
    }

    @Override
    public synchronized void process_opensles_playstop() {
        playing = false;
        if (playThread != null) {
            playThread.interrupt();
            try {
                playThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            playThread = null;
        }
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }

    @Override
    public void process_opensles_putplaydata(short[] data, int len) {
        AudioTrack track = audioTrack;
        if (track != null) {
            track.write(data, 0, len);
        }
    }

    @Override
    public void setAudioDataObtain(AudioDataObtain<short[]> obtain) {
        dataObtain = obtain;
    }

    // ---- sample helpers ----

    private static double rms(short[] data, int len) {
        double sum = 0;
        for (int i = 0; i < len; i++) {
            sum += data[i] * data[i];
        }
        return len == 0 ? 0 : Math.sqrt(sum / len);
    }

    /**
     * Each byte holds the mu-law coded mean of one block of samples.
     */
    private static void pack(short[] pcm, int n, byte[] out, int off, int bytes) {
        for (int i = 0; i < bytes; i++) {
            int from = i * n / bytes;
            int to = Math.max(from + 1, (i + 1) * n / bytes);
            long sum = 0;
            for (int j = from; j < to && j < n; j++) {
                sum += pcm[j];
            }
            int mean = (int) (sum / (to - from));
            int m = (int) Math.round(127 * Math.log1p(255.0 * Math.abs(mean) / 32768) / Math.log(256));
            out[off + i] = (byte) ((mean < 0 ? 0x80 : 0) | m);
        }
    }

    /**
     * Interpolates n samples between the block means.
     */
    private static void unpack(byte[] in, int off, int bytes, short[] out, int n) {
        for (int j = 0; j < n; j++) {
            double pos = (j + 0.5) * bytes / n - 0.5;
            int a = (int) Math.floor(pos);
            double f = pos - a;
            int s0 = mulawToPcm(in[off + Math.max(0, Math.min(bytes - 1, a))]);
            int s1 = mulawToPcm(in[off + Math.max(0, Math.min(bytes - 1, a + 1))]);
            out[j] = (short) (s0 + (s1 - s0) * f);
        }
    }

    private static int mulawToPcm(byte b) {
        int v = (int) (32768 / 255.0 * (Math.pow(256, (b & 0x7f) / 127.0) - 1));
        return (b & 0x80) != 0 ? -v : v;
    }
}
