/*
 * Runs one gender-recognition job at a time on a single background thread, choosing a microphone,
 * local-file or network-file task from the parameter's recognition type. init queues a copy of the
 * bundled model file into the app's private files directory on that same thread, so the copy runs
 * before any job submitted later. startGenderRecongnition stores the parameter and the Future of
 * the submitted task. stopGenderRecongnition reads both to detach the callback and cancel the job.
 * Errors from argument checks are posted to the main thread through a shared Handler and carry the
 * ext value of the most recently stored parameter.
 */
package com.quadatra.speech.recognition.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quadatra.speech.recognition.interfaces.RecognitionCallback;
import com.quadatra.speech.recognition.interfaces.SpeechRecognitionService;
import com.quadatra.speech.recognition.model.RecognitionError;
import com.quadatra.speech.recognition.model.RecongnitionParam;
import com.quadatra.speech.recognition.model.SpeechParams;
import com.quadatra.speech.recognition.task.FileRecognitionTask;
import com.quadatra.speech.recognition.task.NetFileRecognitionTask;
import com.quadatra.speech.recognition.task.RecognitionBaseTask;
import com.quadatra.speech.recognition.task.RecordRecognitonTask;
import com.lib.commonlib.CommonLib;
import com.lib.commonlib.utils.FileUtil;
import com.lib.commonlib.utils.MLog;
import com.lib.commonlib.utils.PermssionUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SpeechRecognitionServiceImpl implements SpeechRecognitionService {

    /**
     * The executor has a single thread, so work runs strictly in submission order and the model
     * copy queued by init completes before the first recognition task starts.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private RecognitionBaseTask fileRecognitionTask;
    private RecordRecognitonTask recordRecognitionTask;
    /**
     * Holds the Future of the last submitted recognition task, or null before any start and after
     * a stop. It is used to refuse a second start while a job is still running.
     */
    private Future<?> curFuture;
    private RecongnitionParam recongnitionParam;
    /**
     * Bound to the main looper, so error callbacks always reach the caller on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());// 获取主线程的Looper

    @Override
    public void init(Context context, SpeechParams speechParams) {
        // 将assets中的模型文件拷贝到应用私有目录
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // The target path is the files directory plus "/model.dat", the same name as the
                // asset being copied.
                String path = CommonLib.getInstance().getContext().getFilesDir().getPath() +
                        "/model.dat";
                FileUtil.copyFilesFassets(CommonLib.getInstance().getContext(), "model.dat",
                        path);
            }
        });


    }

    @Override
    public void release() {
        // Stopping first cancels the task. Removing every queued message afterwards drops error
        // callbacks that were posted but not yet delivered.
        stopGenderRecongnition();
        this.handler.removeCallbacksAndMessages(null);

    }


    @Override
    public void startGenderRecongnition(RecongnitionParam recongnitionParam,
                                        RecognitionCallback recognitionCallback) {
        Future<?> future = curFuture;
        // A Future that is done, including one that was cancelled, counts as idle. In the busy
        // case the request is rejected with code 1000, and the stored parameter keeps its previous
        // value.
        if (future != null && !future.isDone()) {
            MLog.i("recognition is running");
            callbackError(1000,
                    "recognition is running,please call  stopGenderRecongnition first",
                    recognitionCallback);
            return;
        }

        // This is stored before the type check, so that error callbacks below and
        // stopGenderRecongnition see this request's type and ext.
        this.recongnitionParam = recongnitionParam;
        switch (recongnitionParam.getRecognitionType()) {
            case 0: // 麦克风录音识别
                // If the record permission is missing, no task is submitted, curFuture keeps its
                // old value, and error 1004 is reported.
                if (PermssionUtils.isHadRecordPermision(CommonLib.getInstance().getContext())) {
                    recordRecognitionTask = new RecordRecognitonTask(recongnitionParam,
                            recognitionCallback);
                    curFuture = executorService.submit(recordRecognitionTask);
                } else {
                    MLog.i("had not recrord aduio permission,please request first");
                    callbackError(1004, "had not recrord aduio " +
                            "permission,please request first", recognitionCallback);
                }
                break;
            case 1: // 本地文件识别
                // Both file modes reject a null or empty path with code 1001; only the log text
                // and message differ.
                if (!TextUtils.isEmpty(recongnitionParam.getFilePath())) {
                    fileRecognitionTask = new FileRecognitionTask(recongnitionParam.getFilePath());
                    fileRecognitionTask.setRecognitionCallback(recognitionCallback);
                    fileRecognitionTask.setRecongnitionParam(recongnitionParam);
                    curFuture = executorService.submit(fileRecognitionTask);
                } else {
                    MLog.i("filePath is empty");
                    callbackError(1001, "filePath is empty", recognitionCallback);
                }
                break;
            case 2: // 网络文件识别
                if (!TextUtils.isEmpty(recongnitionParam.getFilePath())) {
                    fileRecognitionTask = new NetFileRecognitionTask(recongnitionParam.getFilePath());
                    fileRecognitionTask.setRecognitionCallback(recognitionCallback);
                    fileRecognitionTask.setRecongnitionParam(recongnitionParam);
                    curFuture = executorService.submit(fileRecognitionTask);
                } else {
                    MLog.i("url is empty");
                    callbackError(1001, "url is empty", recognitionCallback);
                }
                break;
            default:
                MLog.i("unkown recognition type");
                callbackError(1005, "unkown recognition type", recognitionCallback);
                break;
        }

    }

    private void callbackError(int errorCode, String errorInfo, RecognitionCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null callback means the error is silently dropped.
                if (callback != null) {
                    RecognitionError error = new RecognitionError();
                    error.setErrorCode(errorCode);
                    error.setErrorInfo(errorInfo);
                    if (recongnitionParam != null) {
                        error.setExt(recongnitionParam.getExt());
                    }
                    callback.onError(error);
                }
            }

        });
    }

    @Override
    public void stopGenderRecongnition() {
        MLog.i("stopGenderRecongnition start");

        // For types 0 and 1 the callback is detached so a cancelled task reports nothing. Type 2
        // keeps its callback, and fileRecognitionTask stays referenced.
        if (recongnitionParam != null) {
            switch (recongnitionParam.getRecognitionType()) {
                case 0:
                    if (recordRecognitionTask != null) {
                        recordRecognitionTask.setRecognitionCallback(null);
                        recordRecognitionTask = null;
                    }
                    break;
                case 1:
                    // 本地文件识别时，不回调
                    if (fileRecognitionTask != null) {
                        fileRecognitionTask.setRecognitionCallback(null);
                        fileRecognitionTask = null;
                    }
                    break;
                default:
                    // 网络文件识别，直接停止识别，保留回调
                    break;
            }
        }

        // 任务要停止
        if (curFuture != null) {
            // cancel(true) interrupts the worker thread if the task is running, and a task still
            // queued never starts. Clearing the field lets the next start proceed at once.
            curFuture.cancel(true);
            curFuture = null;
        }

        MLog.i("stopGenderRecongnition finish");
    }
}
