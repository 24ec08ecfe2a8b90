/*
 * Captures microphone audio as 16-bit samples on a raised-priority thread and hands each
 * completely filled buffer to the data callback, together with its computed level. onStart builds
 * and starts the AudioRecord from audioParam and reports status 0. If any step throws, it reports
 * error 2 and leaves runFlag false. execute then reads in a loop until the thread is interrupted
 * or runFlag drops, and it relies on onStart having created audioRecord. onStop releases the
 * recorder and reports status 1, and proWiredHeadSet separately switches the system audio route
 * between Bluetooth SCO, speaker and wired headset.
 */
package com.norletix.audio.base;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.lib.commonlib.CommonLib;
import com.lib.commonlib.utils.MLog;
import com.norletix.audio.interfaces.AudioRecordTask;
import com.norletix.audio.utils.AudioDataUtils;

/**
 * 音频采集线程
 */

public class AudioRecordTaskImpl extends AudioRecordTask<short[]> {
    private AudioRecord audioRecord = null;
    private short[] audioBuffer;
    /**
     * 每秒回调次数
     */
    int callbacksPerSecond;
    int frameSizeBytes;
    int bufferFrames;

    private void initRecord() {
        // For example, a 20 ms callback buffer gives 1000 / 20 = 50 callbacks per second; a zero
        // value throws ArithmeticException, which the catch in onStart turns into error 2.
        callbacksPerSecond = 1000 / audioParam.callbackBufferSizeMs;
        // Bytes per frame: 2 channels of 16-bit samples give 2 * (16 / 8) = 4.
        frameSizeBytes = audioParam.channels * (audioParam.bitsPerSample / 8);
        bufferFrames = audioParam.framesPerBuffer;
        int minBufferSize = AudioRecord.getMinBufferSize(audioParam.sampleSizeInHz,
                audioParam.channelConfigRecord, audioParam.audioFormat);
        // getMinBufferSize returns a negative error code for an unsupported configuration;
        // clamping to 0 makes the AudioRecord constructor reject the size with an exception, which
        // onStart catches.
        int bufferSize = Math.max(audioParam.bufferSizeFactor * minBufferSize, 0);
        audioBuffer = new short[audioParam.framesPerBuffer];
        boolean bluetoothA2dpOn = ((AudioManager) CommonLib.getInstance().getContext().
                getSystemService(Context.AUDIO_SERVICE)).isBluetoothA2dpOn();
        // When Bluetooth A2DP is on, the voice-communication source is used instead of the default
        // source.
        int audioSource = MediaRecorder.AudioSource.DEFAULT;
        if (bluetoothA2dpOn) {
            MLog.i("AudioRecordTaskImpl " + " bluetooth is connected");
            audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        }
        audioRecord = new AudioRecord(audioSource, audioParam.sampleSizeInHz,
                audioParam.channelConfigRecord, audioParam.audioFormat, bufferSize);
        // startRecording throws IllegalStateException if the recorder did not initialize, and
        // onStart catches that as well.
        audioRecord.startRecording();
    }

    private void releaseRecord() {
        if (audioRecord != null) {
            try {
                // stop throws IllegalStateException on a recorder that was never initialized or
                // started; catching it lets release still run, so the native recorder is freed.
                audioRecord.stop();
            } catch (IllegalStateException e) {
                MLog.e("releaseRecord error", e);
                e.printStackTrace();
            }
            audioRecord.release();
            audioRecord = null;
        }
        audioBuffer = null;
    }

    @Override
    protected void onStart() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        try {
            initRecord();
            runFlag = true;
            if (audioStatusCallback != null) {
                audioStatusCallback.onStatus(0, "录音开始", "");
            }
        } catch (Exception e) {
            recordErrorFlag = true;
            MLog.e("initRecord error ", e);
            runFlag = false;
            e.printStackTrace();
            // releaseRecord is not reached on this path, so a recorder built before the failure is
            // released here.
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
            if (audioErrorCallback != null) {
                audioErrorCallback.onError(2, "init audio record error, please check " +
                        "audioRecord permmission");
            }
        }
    }

    @Override
    protected void onStop() {
        releaseRecord();
        MLog.d("录音器释放");
        if (audioStatusCallback != null) {
            audioStatusCallback.onStatus(1, "录音结束", "");
        }
    }

    @Override
    protected void execute() {
        while (!Thread.currentThread().isInterrupted() && runFlag) {
            // read fills audioBuffer in place and returns the number of shorts read, or a negative
            // error code.
            int recordBufferSize = audioRecord.read(audioBuffer, 0, audioBuffer.length);
            // Short reads and error codes are dropped. The callback receives the same array on
            // every call, so it must copy the samples before the next read overwrites them.
            if (recordBufferSize == audioBuffer.length) {
                if (audioDataCallback != null) {
                    audioDataCallback.onData(2, audioBuffer, AudioDataUtils.computeLevel
                            (audioBuffer));
                }
            }
        }
    }

    protected void proWiredHeadSet() {
        AudioManager audioManager = (AudioManager) CommonLib.getInstance().getContext().
                getSystemService(Context.AUDIO_SERVICE);
        boolean bluetoothA2dpOn = audioManager.isBluetoothA2dpOn();
        if (bluetoothA2dpOn) {
            MLog.i("AudioRecordTaskImpl" + ", bluetooth is connected");
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        } else {
            MLog.i("AudioRecordTaskImpl" + ", bluetooth is not  connected,  WiredHeadsetOn : " +
                    audioManager.isWiredHeadsetOn());
            audioManager.setMode(AudioManager.MODE_NORMAL);
            // The speakerphone is turned on only when no wired headset is plugged in.
            audioManager.setSpeakerphoneOn(!audioManager.isWiredHeadsetOn());
        }
        MLog.i("AudioRecordTaskImpl" + " cur audio mode :" + audioManager.getMode());
        if (audioManager.isWiredHeadsetOn()) {
            MLog.i("耳机插拔状态： 插入");
        } else {
            MLog.i("耳机插拔状态： 拔出");
        }
    }

}
