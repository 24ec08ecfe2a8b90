/*
 * Native bridge for the codec library. Each create or open call returns a long handle that the
 * matching run and close calls take, for AMR, AMR-WB, Opus, AAC and the resampler. Run calls write
 * into arrays the caller allocates. The gain, echo and voice-detection calls take no handle. The
 * OpenSL ES calls start, feed, drain and stop native capture and playback.
 */
package com.norletix.audio.codec.interfaces;

import com.norletix.audio.interfaces.AudioDataCallback;
import com.norletix.audio.interfaces.AudioDataObtain;

/**
 * 编解码 jni 接口：AMR、AMR-WB、Opus、AAC，回声消除、增益、静音检测、重采样和 OpenSL ES 采集播放。
 */
public interface CodecJni {
    void init(int sampleRate, int aec, int ns, int vad, int agc, int nsLevel, int agcMode, int aecTailMs,
              boolean jniPlayRecord);

    void close();

    long AMREncodeCreate(int dtx);

    int AMREncodeRun(long handle, short[] pcm, byte[] out, int mode, int param);

    void AMREncodeClose(long handle);

    long AMRDecodeCreate();

    /**
     * Unlike OpusDecodeRun, which returns an int, the AMR and AMR-WB decode calls return nothing
     * and take an extra int[].
     */
    void AMRDecodeRun(long handle, byte[] in, short[] out, int[] size);

    void AMRDecodeClose(long handle);

    long AmrwbEncoder_open();

    int AmrwbEncoder_pcm2amr(long handle, short[] pcm, byte[] out, int mode, int param);

    void AmrwbEncoder_close(long handle);

    long AmrwbDecoder_open();

    void AmrwbDecoder_amr2pcm(long handle, byte[] in, short[] out, int[] size);

    void AmrwbDecoder_close(long handle);

    long OpusEncodeCreat(int sampleRate, int channels);

    void OpusEncodeInit(long handle, int bitrate, int param);

    int OpusEncodeRun(long handle, short[] pcm, byte[] out);

    void OpusEncodeClose(long handle);

    long OpusDecodeCreat(int sampleRate);

    int OpusDecodeRun(long handle, byte[] in, short[] out);

    void OpusDecodeClose(long handle);

    long AACEncoder_open(int sampleRate, int bitrate, int channels, int[] sizes);

    int AACEncoder_run(long handle, short[] pcm, int len, byte[] out, int outLen);

    void AACEncoder_close(long handle);

    long AACDecoder_open();

    void AACDecoder_run(long handle, byte[] in, int len, int flag, short[] out, int[] info);

    void AACDecoder_close(long handle);

    void AGCSetAnalogLevel(int level);

    int AGCAnalogLevel();

    /**
     * CodecParam.voice holds the value meant for the voice argument.
     */
    void ProcessCaptureData(short[] data, int offset, int channels, int voice);

    void ProcessRenderData(short[] data, int offset);

    int VADActiveVoice();

    int VADActiveVoiceRun(short[] data, int len);

    long ResampleCreate(int inputRate, int outputRate);

    int ResampleRun(long handle, short[] in, int len, short[] out);

    void ResampleClose(long handle);

    void bw_run(short[] in, short[] out, int len);

    int process_opensles_recordstart();

    void process_opensles_recordstop();

    int process_opensles_getrecorddata(short[] data);

    void setAudioDataCallback(AudioDataCallback callback);

    int process_opensles_playstart();

    void process_opensles_playstop();

    void process_opensles_putplaydata(short[] data, int len);

    /**
     * Typed to short[] PCM; under the AudioDataObtain rule, null from getData means no frame is
     * ready yet.
     */
    void setAudioDataObtain(AudioDataObtain<short[]> obtain);
}
