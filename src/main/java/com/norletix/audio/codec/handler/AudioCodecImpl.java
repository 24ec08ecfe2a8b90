/*
 * Adapts a native JNI codec engine to the ICodec interface, turning 16-bit PCM samples into
 * encoded bytes and back. setParams must run before init, because init reads sampleRate and
 * params.jniPlayRecordFlag, which setParams and configure fill in. After init, the caller creates
 * numbered encode and decode handles, runs encoder or decode with the same type code, and destroys
 * each handle with that type code. echoCancellation and setRenderData cut capture and playback PCM
 * into 160-sample blocks for native processing. release closes the engine and clears initialized,
 * after which the gated methods return -1, null or do nothing.
 */
package com.norletix.audio.codec.handler;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.codec.config.CodecParam;
import com.norletix.audio.codec.interfaces.CodecJni;
import com.norletix.audio.codec.interfaces.ICodec;
import com.norletix.audio.codec.utils.Pcm2AmrRateLevel;
import com.norletix.audio.model.AudioParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AudioCodecImpl implements ICodec<short[], byte[]> {
    /**
     * The feature flags are passed to jni.init as ints and are later compared with
     * AudioParam.C_TRUE to decide whether AGC, VAD and render processing run per block.
     */
    private int aecEnabled = 1;
    private int nsEnabled = 0;
    private int vadEnabled = 0;
    private int agcEnabled = 1;
    /**
     * Noise-suppression level, AGC mode and echo tail length are forwarded unchanged to jni.init.
     */
    private int nsLevel = 3;
    private int agcMode = 3;
    private int aecTailLength = 150;

    /**
     * Filled by configure from params. Of these, only sampleRate and aecLoopCount are read outside
     * configure, by init, the Opus handle factories and the block loops.
     */
    private int channels;
    private int bitsPerSample;
    private int sampleRate;
    private int frameDurationMs;
    private int framesPerSecond;
    private int processingBlockMs;
    private int aecLoopCount;
    private int samplesPerFrame;
    private int bytesPerFrame;
    private int samplesPerChannelFrame;
    /**
     * AACEncoder_open fills this. Element 0 is the number of PCM samples one AAC encode call
     * consumes, and encoder type 3 reads it. A type-3 encode handle must therefore be created
     * before encoding AAC. Each new AAC handle overwrites the array shared by all AAC handles.
     */
    private int[] aacSampleSizes;

    /**
     * Allocated on first use with 160 samples and reused for every block. The block size therefore
     * does not follow sampleRate.
     */
    private short[] captureBuffer;
    private short[] renderBuffer;

    private boolean initialized = false;
    private CodecParam params;
    private List<Long> encodeHandles = Collections.synchronizedList(new ArrayList<Long>());
    private List<Long> decodeHandles = Collections.synchronizedList(new ArrayList<Long>());

    private CodecJni jni;

    public AudioCodecImpl(CodecJni jni) {
        this.jni = jni;
    }

    @Override
    public void setParams(CodecParam params) {
        this.params = params;
        // configure dereferences params at once, so a null argument fails here rather than at
        // init.
        configure();
    }

    @Override
    public CodecParam getParams() {
        return this.params;
    }

    /**
     * Worked example at 16000 Hz: framesPerSecond is 1000/10 = 100, samplesPerFrame is 1*16000/100
     * = 160, samplesPerChannelFrame is also 160, and bytesPerFrame is 1*(16/8) = 2.
     */
    private void configure() {
        channels = 1;
        bitsPerSample = 16;
        sampleRate = params.sampleSizeInHz;
        frameDurationMs = 10;
        framesPerSecond = 1000 / frameDurationMs;
        processingBlockMs = 10;
        aecLoopCount = params.aecLoopCount;
        MLog.i("aecLoopCount : " + aecLoopCount);
        samplesPerFrame = channels * sampleRate / framesPerSecond;
        bytesPerFrame = channels * (bitsPerSample / 8);
        samplesPerChannelFrame = sampleRate / framesPerSecond;
    }

    @Override
    public void init() {
        if (!initialized) {
            // The flag is set before the native call. An exception from jni.init is only printed,
            // and init never runs jni.init a second time.
            initialized = true;
            try {
                jni.init(sampleRate, aecEnabled, nsEnabled, vadEnabled, agcEnabled, nsLevel, agcMode, aecTailLength,
                        params.jniPlayRecordFlag);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void release() {
        // Clearing initialized makes every gated method fall back to its default. Dropping jni
        // after close also turns vadActiveVoiceRun and bwRun into no-ops, since they test jni
        // instead.
        synchronized (this) {
            if (initialized) {
                MLog.i("opus codec release");
                initialized = false;
                if (jni != null) {
                    jni.close();
                }
                MLog.i("opus codec release finish");
                jni = null;
            }
        }
    }

    // type: 0 = AMR, 1 = Opus, 3 = AAC, 4 = AMR-WB
    @Override
    public long createEncodeHandle(int type, int rate) {
        // The result stays -1 when the engine is not initialized or the type is not 0, 1, 3 or 4.
        long handle = -1;
        if (initialized) {
            if (type == 0) {
                // In this overload, AMR is always created with 1, and rate becomes the third
                // OpusEncodeInit argument.
                handle = jni.AMREncodeCreate(1);
                MLog.i("create amr encode handle : " + handle);
            } else if (type == 1) {
                handle = jni.OpusEncodeCreat(sampleRate, 1);
                jni.OpusEncodeInit(handle, 24000, rate);
                MLog.i("create opus encode handle : " + handle);
            } else if (type == 3) {
                // The AAC encoder opens at params.sendSampleSizeInHz, not sampleRate. Its per-call
                // PCM length is copied into params.aacPcmEncodeLen so callers can size their
                // input.
                aacSampleSizes = new int[2];
                MLog.d("sampleSize AACEncoder_open");
                handle = jni.AACEncoder_open(params.sendSampleSizeInHz, 20000, 1, aacSampleSizes);
                params.aacPcmEncodeLen = aacSampleSizes[0];
                MLog.d("encHandle : " + handle + " sampleSize[0] = " + aacSampleSizes[0] + "  sampleSize[1] = "
                        + aacSampleSizes[1]);
            } else if (type == 4) {
                handle = jni.AmrwbEncoder_open();
                MLog.i("create amr wb encode handle : " + handle);
            }
        }
        return handle;
    }

    @Override
    public long createEncodeHandle(int type, int rate, int opusParam) {
        // Differs from the two-argument overload only in routing: rate goes to AMREncodeCreate and
        // opusParam to OpusEncodeInit.
        long handle = -1;
        if (initialized) {
            if (type == 0) {
                handle = jni.AMREncodeCreate(rate);
                MLog.i("create amr encode handle : " + handle);
            } else if (type == 1) {
                handle = jni.OpusEncodeCreat(sampleRate, 1);
                jni.OpusEncodeInit(handle, 24000, opusParam);
                MLog.i("create opus encode handle : " + handle);
            } else if (type == 3) {
                aacSampleSizes = new int[2];
                MLog.d("sampleSize AACEncoder_open");
                handle = jni.AACEncoder_open(params.sendSampleSizeInHz, 20000, 1, aacSampleSizes);
                params.aacPcmEncodeLen = aacSampleSizes[0];
                MLog.d("encHandle : " + handle + " sampleSize[0] = " + aacSampleSizes[0] + "  sampleSize[1] = "
                        + aacSampleSizes[1]);
            } else if (type == 4) {
                handle = jni.AmrwbEncoder_open();
                MLog.i("create amr wb encode handle : " + handle);
            }
        }
        return handle;
    }

    @Override
    public long createDecodeHandle(int type) {
        long handle = -1;
        if (initialized) {
            if (type == 0) {
                handle = jni.AMRDecodeCreate();
                MLog.i("create amr decode : " + handle);
            } else if (type == 1) {
                // Opus decoders run at the configured sampleRate, the same rate the Opus encoders
                // are created with.
                handle = jni.OpusDecodeCreat(sampleRate);
                MLog.i("create opus decode : " + handle);
            } else if (type == 3) {
                handle = jni.AACDecoder_open();
                MLog.i("create aac decode : " + handle);
            } else if (type == 4) {
                handle = jni.AmrwbDecoder_open();
                MLog.i("create amr wb decode : " + handle);
            }
        }
        return handle;
    }

    @Override
    public void destroyEncodeHandle(long handle, int type) {
        // The type must match the one used at creation, because the switch alone picks which
        // family's close function receives the handle. Unknown types are ignored.
        if (initialized) {
            switch (type) {
            case 0:
                jni.AMREncodeClose(handle);
                break;
            case 1:
                jni.OpusEncodeClose(handle);
                break;
            case 3:
                jni.AACEncoder_close(handle);
                break;
            case 4:
                jni.AmrwbEncoder_close(handle);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void destroyDecodeHandle(long handle, int type) {
        if (initialized) {
            switch (type) {
            case 0:
                jni.AMRDecodeClose(handle);
                break;
            case 1:
                jni.OpusDecodeClose(handle);
                break;
            case 3:
                jni.AACDecoder_close(handle);
                break;
            case 4:
                jni.AmrwbDecoder_close(handle);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public int echoCancellationIn(short[] data) {
        // Both direction-specific echo calls leave data untouched and return -1. Echo processing
        // goes through echoCancellation and setRenderData instead.
        return -1;
    }

    @Override
    public int echoCancellationOut(short[] data) {
        return -1;
    }

    @Override
    public int encoder(long handle, int type, short[] dataIn, byte[] dataOut) {
        // Only AMR and Opus are encoded here; types 3 and 4 return -1. AMR runs with mode 7 and a
        // final argument of 0.
        if (initialized) {
            if (type == 0) {
                return jni.AMREncodeRun(handle, dataIn, dataOut, 7, 0);
            } else if (type == 1) {
                return jni.OpusEncodeRun(handle, dataIn, dataOut);
            }
        }
        return -1;
    }

    @Override
    public int decode(long handle, int type, byte[] dataIn, short[] dataOut) {
        // Null buffers return -1. The count comes from size[1] for AMR and AMR-WB, from aacInfo[0]
        // for AAC, and from the return value of OpusDecodeRun for Opus.
        if (initialized && dataIn != null && dataOut != null) {
            int[] size = new int[2];
            if (type == 0) {
                jni.AMRDecodeRun(handle, dataIn, dataOut, size);
                return size[1];
            } else if (type == 1) {
                return jni.OpusDecodeRun(handle, dataIn, dataOut);
            } else if (type == 3) {
                int[] aacInfo = new int[3];
                // The whole dataIn array is treated as input, so it must hold only AAC data.
                jni.AACDecoder_run(handle, dataIn, dataIn.length, 0, dataOut, aacInfo);
                return aacInfo[0];
            } else if (type == 4) {
                jni.AmrwbDecoder_amr2pcm(handle, dataIn, dataOut, size);
                return size[1];
            }
        }
        return -1;
    }

    @Override
    public int encoder(long handle, int type, short[] data, byte[] encBuf, int param) {
        if (initialized) {
            if (type == 0) {
                return jni.AMREncodeRun(handle, data, encBuf, 7, param);
            } else if (type == 1) {
                return jni.OpusEncodeRun(handle, data, encBuf);
            } else if (type == 3) {
                return jni.AACEncoder_run(handle, data, aacSampleSizes[0], encBuf, encBuf.length);
            } else if (type == 4) {
                return jni.AmrwbEncoder_pcm2amr(handle, data, encBuf, Pcm2AmrRateLevel.amrWbMode[4], param);
            }
        }
        return -1;
    }

    // Processes the input in place, in aecLoopCount blocks of 160 samples.
    @Override
    public short[] echoCancellation(short[] data) {
        // Returns null when not initialized. Otherwise the same array is returned, with each block
        // overwritten by the processed capture samples.
        short[] out = null;
        if (initialized) {
            out = data;
            if (captureBuffer == null) {
                captureBuffer = new short[160];
            }

            // analog level carries over from one block to the next
            int analogLevel = 200;
            for (int i = 0; i < aecLoopCount; i++) {
                // Example: with 320 samples and aecLoopCount 2, the offsets are 0 and 160. Each
                // 160-sample copy must fit inside data, so data.length must be at least offset+160
                // for every block. An aecLoopCount of 0 returns data unchanged.
                int offset = i * data.length / aecLoopCount;
                System.arraycopy(data, offset, captureBuffer, 0, captureBuffer.length);

                if (agcEnabled == AudioParam.C_TRUE) {
                    // The first block starts from level 200. Later blocks use the level AGC
                    // reported after the previous one.
                    jni.AGCSetAnalogLevel(analogLevel);
                }

                jni.ProcessCaptureData(captureBuffer, offset, 1, params.voice);
                System.arraycopy(captureBuffer, 0, out, offset, captureBuffer.length);

                if (agcEnabled == AudioParam.C_TRUE) {
                    analogLevel = jni.AGCAnalogLevel();
                }
                if (vadEnabled == AudioParam.C_TRUE) {
                    jni.VADActiveVoice();
                }
            }
        }
        return out;
    }

    @Override
    public void setRenderData(short[] data) {
        // Playback samples use the same 160-sample slicing as capture. They are only fed to the
        // engine and never written back. Null data is ignored.
        if (initialized && data != null) {
            if (renderBuffer == null) {
                renderBuffer = new short[160];
            }

            for (int i = 0; i < aecLoopCount; i++) {
                int offset = i * data.length / aecLoopCount;
                System.arraycopy(data, offset, renderBuffer, 0, renderBuffer.length);

                if (aecEnabled == AudioParam.C_TRUE || nsEnabled == AudioParam.C_TRUE) {
                    // The render reference is only needed when echo cancellation or noise
                    // suppression is on.
                    jni.ProcessRenderData(renderBuffer, offset);
                }
            }
        }
    }

    @Override
    public void setAgc(int level, int open) {
    }

    @Override
    public long resampleInit(int inputRate, int outputRate) {
        if (initialized) {
            MLog.i("resampleInit");
            // -1 marks a failed or refused creation, and resampleRelease skips exactly that value.
            return jni.ResampleCreate(inputRate, outputRate);
        } else {
            return -1;
        }
    }

    @Override
    public void resampleRelease(long handle) {
        if (initialized && handle != -1) {
            MLog.i("resampleRelease");
            jni.ResampleClose(handle);
        }
    }

    @Override
    public int resample(long handle, short[] dataIn, short[] dataOut) {
        // The whole dataIn length is passed as the sample count, and dataOut receives the
        // converted samples.
        return jni.ResampleRun(handle, dataIn, dataIn.length, dataOut);
    }

    @Override
    public int vadActiveVoiceRun(short[] data, int len) {
        int result = -1;
        // Gated on jni being present rather than on initialized, so the call is forwarded before
        // init and stops only after release.
        if (jni != null) {
            result = jni.VADActiveVoiceRun(data, len);
        }
        return result;
    }

    @Override
    public void bwRun(short[] dataIn, short[] dataOut) {
        if (jni != null) {
            // dataIn.length is passed as the sample count for both arrays.
            jni.bw_run(dataIn, dataOut, dataIn.length);
        }
    }
}
