/*
 * Plugs three hooks into an inherited recording pipeline and reports the outcome on the main
 * thread. The hooks are a transform that encodes 160-sample slices through CodecManager and counts
 * samples, an error hook that only stores a code and a text, and a data hook that forwards volume
 * levels. onStart prepares the path, the counters and the encoder before super.onStart. onStop
 * closes the encoder after super.onStop and posts at most one outcome from the stored state.
 * setRecordParam must be called before starting, since onStart and onStop read it; without
 * setCallback every report is dropped.
 */
package com.quadatra.voice.lib.task;

import android.os.Handler;
import android.os.Looper;

import com.quadatra.voice.lib.common.audio.AudioSource;
import com.quadatra.voice.lib.http.model.Recparam;
import com.quadatra.voice.lib.interfaces.RecordCallback;
import com.quadatra.voice.lib.model.RecordParam;
import com.quadatra.voice.lib.model.VoiceFileInfo;
import com.lib.commonlib.utils.MLog;
import com.norletix.audio.codec.CodecManager;
import com.norletix.audio.interfaces.AudioDataCallback;
import com.norletix.audio.interfaces.AudioDataTransform;
import com.norletix.audio.interfaces.AudioErrorCallback;
import com.norletix.audio.model.AudioParam;

import java.io.File;

/**
 * Records the microphone at 8000 Hz into an AMR file until stopped, then, from mode 2 on, uploads
 * it, and in mode 3 asks for its text. The RecordCallback is called on the main thread: onStart,
 * onVolume while recording, then onFinish with the file, its duration, URL and text, or onError
 * (with the storage's code when the file could not be written).
 */
public class VoiceRecordUploadTask extends RecognitionRecordTask {
    /**
     * A static key, so every instance opens, encodes through and closes the encoder under the same
     * name.
     */
    private static final String ENCODE_ID = "voiceRecordFile";
    private final AudioSource recordHelper;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RecordParam recordParam;
    private RecordCallback callback;
    /**
     * Samples seen by the transform since the last onStart; onStop turns this count into
     * milliseconds.
     */
    private long recordedSamples;
    /**
     * Scratch buffers reused on every transform call, so two transform calls must not run at once.
     */
    private final short[] half = new short[160];
    private final byte[] frame = new byte[160];
    /**
     * -1 means no storage error in this run; any other value sends onStop down the error path.
     */
    private int storageErrorCode = -1;
    private String storageErrorMsg;

    public VoiceRecordUploadTask(Recparam recparam, AudioSource recordHelper) {
        this.recordHelper = recordHelper;
        audioParam = new AudioParam();
        audioParam.sampleSizeInHz = audioSaveFileSampleSizeInHz;
        audioParam.framesPerBuffer = 160;
        audioDataTransform = new AudioDataTransform<short[], byte[]>() {
            @Override
            public int transform(short[] pcm, byte[] out) {
                // AMR frames are 160 samples; the file task hands over 320 at a time.
                int len = 0;
                // Steps through the input 160 samples at a time, so a 320-sample buffer encodes
                // offsets 0 and 160. Samples after the last whole slice are not encoded but are
                // still counted; with 330 samples, the last 10 are left out.
                for (int offset = 0; offset + half.length <= pcm.length; offset += half.length) {
                    System.arraycopy(pcm, offset, half, 0, half.length);
                    int frameLen = CodecManager.getInstance().encode(ENCODE_ID, half, frame, 0);
                    // A frame result of 0 or below adds nothing, so len counts only the bytes
                    // written, and out must have room for every frame.
                    if (frameLen > 0) {
                        System.arraycopy(frame, 0, out, len, frameLen);
                        len += frameLen;
                    }
                }
                recordedSamples += pcm.length;
                return len;
            }
        };
        setAudioErrorCallback(new AudioErrorCallback() {
            @Override
            public void onError(int code, String msg) {
                // Only stored here; onStop reports it once the recording ends and before any
                // upload is tried.
                storageErrorCode = code;
                storageErrorMsg = msg;
            }
        });
        setAudioDataCallback(new AudioDataCallback() {
            @Override
            public void onData(int type, Object data, final int level) {
                // Only type 2 is forwarded. The second value is level / 10, so a level of 55
                // arrives as 55 and 5.5.
                if (type == 2) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onVolume(level, level / 10f);
                        }
                    });
                }
            }
        });
    }

    public void setRecordParam(RecordParam recordParam) {
        this.recordParam = recordParam;
    }

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    /**
     * True while recording.
     */
    public boolean isRecording() {
        return runFlag;
    }

    @Override
    protected int resample(short[] source, short[] dest) {
        // Passes the samples through unchanged. dest must be at least source.length long, or
        // arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(source, 0, dest, 0, source.length);
        return source.length;
    }

    @Override
    protected void onStart() {
        // The game hands a folder as the file path: the recording gets a name of its own there.
        if (filePath != null && new File(filePath).isDirectory()) {
            // Writing the new path back into recordParam lets onStart and onError report the file
            // actually used. A path that is a file, or that does not exist yet, is kept as given.
            filePath = new File(filePath, "voice" + System.currentTimeMillis() + ".amr").getPath();
            recordParam.setFilePath(filePath);
        }
        // Reset before each run so that a reused task carries no old count or error into this run.
        recordedSamples = 0;
        storageErrorCode = -1;
        // Opened ahead of super.onStart so the encoder is ready for the transform, which encodes
        // under ENCODE_ID.
        CodecManager.getInstance().openEncodeHandler(ENCODE_ID, 0, 0, 0);
        super.onStart();
        // The callback's onStart is posted only if super.onStart left recordErrorFlag clear.
        if (!recordErrorFlag) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart(recordParam);
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closed right after super.onStop and before any return, so every path out of onStop
        // releases the encoder.
        CodecManager.getInstance().closeEncodeHandler(ENCODE_ID);
        // Outcomes in order of precedence: a recording error, then a stored storage error, then an
        // upload failure. onFinish is posted only when none of these applies.
        if (recordErrorFlag) {
            error(10006, "record error");
            return;
        }
        if (storageErrorCode != -1) {
            error(storageErrorCode, storageErrorMsg);
            return;
        }
        final VoiceFileInfo info = new VoiceFileInfo();
        info.setFilePath(filePath);
        // Integer division in long arithmetic: 24000 samples at a rate of 8000 give 3000 ms, and
        // 8100 samples give 1012 ms, dropping the half millisecond.
        info.setDuration(recordedSamples * 1000 / audioParam.sampleSizeInHz);
        // A mode of 1 or less skips both network calls. Mode 2 uploads only, mode 3 uploads and
        // fetches text, and a mode above 3 uploads without text.
        if (recordParam.getMode() >= 2) {
            // The stop interrupts this thread; the upload needs it clear.
            Thread.interrupted();
            // An exception from either call reports 10014 and discards any URL already obtained,
            // so onFinish is posted only when every required step has succeeded.
            try {
                info.setUrl(recordHelper.upload(filePath));
                if (recordParam.getMode() == 3) {
                    info.setText(recordHelper.speech(filePath));
                }
            } catch (Exception e) {
                MLog.e("upload fail : " + filePath, e);
                error(10014, "upload fail : " + e.getMessage());
                return;
            }
        }
        MLog.i("voice record finish : " + filePath + " , " + info.getDuration() + " ms , " + info.getUrl());
        post(new Runnable() {
            @Override
            public void run() {
                callback.onFinish(info);
            }
        });
    }

    private void error(final int code, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, msg, recordParam);
            }
        });
    }

    private void post(final Runnable runnable) {
        // With no callback set, nothing is queued. Otherwise the runnables run on the main thread
        // in the order they were posted.
        if (callback != null) {
            mainHandler.post(runnable);
        }
    }
}
