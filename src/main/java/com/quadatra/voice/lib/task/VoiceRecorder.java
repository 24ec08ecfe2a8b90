/*
 * Runs voice recording tasks one at a time on a single background thread. Each task is a
 * VoiceRecordUploadTask built from the caller's RecordParam and callback, and all tasks share one
 * audio source. Construction queues a copy of model.dat from assets to the app files directory.
 * Because the executor has one thread and runs tasks in order, any recording started later runs
 * only after that copy. Starting a recording stops the previous one, and stopping lowers the
 * task's run flag and then cancels its future.
 */
package com.quadatra.voice.lib.task;

import com.quadatra.voice.lib.common.audio.AudioSource;
import com.quadatra.voice.lib.common.audio.DefaultAudioSource;
import com.quadatra.voice.lib.http.model.Recparam;
import com.quadatra.voice.lib.interfaces.RecordCallback;
import com.quadatra.voice.lib.interfaces.VoiceRecordService;
import com.quadatra.voice.lib.model.RecordParam;
import com.lib.commonlib.CommonLib;
import com.lib.commonlib.utils.FileUtil;
import com.lib.commonlib.utils.MLog;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class VoiceRecorder implements VoiceRecordService {

    private ExecutorService executor;
    /**
     * Weak, so the recorder does not keep a finished task alive. The executor holds the task while
     * it runs.
     */
    private WeakReference<VoiceRecordUploadTask> recorderRef;
    private Future<?> recordFuture;
    private volatile Recparam recParam;
    private AudioSource recordHelper;

    public VoiceRecorder() {
        executor = Executors.newSingleThreadExecutor();
        // One audio source is shared by every task this recorder creates.
        recordHelper = new DefaultAudioSource();
        initModel();
    }

    private void initModel() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                copyModelFromAssets();
            }
        });
    }

    private void copyModelFromAssets() {
        MLog.i("copy model.dat");
        // This is the same path RecognitionRecordTask checks before loading the model.
        String filePath = CommonLib.getInstance().getContext().getFilesDir().getPath() + "/model.dat";
        FileUtil.copyFilesFassets(CommonLib.getInstance().getContext(), "model.dat", filePath);
    }


    @Override
    public boolean isRecording() {
        if (recordFuture != null && recorderRef != null && recorderRef.get() != null) {
            VoiceRecordUploadTask task = recorderRef.get();
            if (task != null) {
                return task.isRecording();
            }
        }
        return false;
    }

    @Override
    public void startVoiceRecord(RecordParam recordParam, RecordCallback recordCallback) {
        stopVoiceRecord();
        startRecording(recordParam, recordCallback);
    }

    private void startRecording(RecordParam recordParam, RecordCallback recordCallback) {
        // The run flag is raised before submitting. The reference and future are stored so
        // stopVoiceRecord and isRecording can reach this task.
        VoiceRecordUploadTask task = new VoiceRecordUploadTask(recParam, recordHelper);
        task.setFilePath(recordParam.getFilePath());
        task.setRecordParam(recordParam);
        task.setCallback(recordCallback);
        task.setRunFlag(true);
        MLog.i("startVoiceRecordAction");
        recorderRef = new WeakReference<VoiceRecordUploadTask>(task);
        recordFuture = executor.submit(task);
    }


    @Override
    public void stopVoiceRecord() {
        if (recorderRef != null) {
            MLog.i("VoiceRecordUploadTask stop");
            VoiceRecordUploadTask task = recorderRef.get();
            if (task != null) {
                MLog.i("voiceRecordUploadTask setRunFlag false  ");
                // Lowering the run flag asks the task to end, and the cancel below also interrupts
                // its thread.
                task.setRunFlag(false);
            }
            recorderRef = null;
        }

        if (recordFuture != null) {
            MLog.i("VoiceRecordUploadTask future cancel");
            recordFuture.cancel(true);
            recordFuture = null;
        }
    }
}
