/*
 * Provides voice recording and playback from local files or URLs by delegating to a recorder, a
 * player, a downloader and a file manager that the constructor creates. Argument errors reach
 * callers through callbacks posted to the main thread, so they run after the failing call returns.
 * URL playback maps the URL's last path segment into the voice directory, downloads only when that
 * file is missing, and then follows the same path as local playback. Recorded and downloaded files
 * are both registered with the file manager.
 */
package com.quadatra.voice.lib.impl;

import android.Manifest;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quadatra.voice.lib.common.DefaultVoiceFileManager;
import com.quadatra.voice.lib.common.download.AudioSource;
import com.quadatra.voice.lib.common.download.DefaultAudioSource;
import com.quadatra.voice.lib.file.VoiceFileManager;
import com.quadatra.voice.lib.interfaces.PlayCallback;
import com.quadatra.voice.lib.interfaces.RecordCallback;
import com.quadatra.voice.lib.interfaces.VoiceFileService;
import com.quadatra.voice.lib.interfaces.VoicePlayService;
import com.quadatra.voice.lib.interfaces.VoiceRecordService;
import com.quadatra.voice.lib.task.VoicePlayer;
import com.quadatra.voice.lib.task.VoiceRecorder;
import com.quadatra.voice.lib.model.RecordParam;
import com.quadatra.voice.lib.model.VoiceParam;
import com.lib.commonlib.CommonLib;
import com.lib.commonlib.dispatch.MessageDispatch;
import com.lib.commonlib.http.HttpRequestCallback;
import com.lib.commonlib.utils.MLog;
import com.lib.commonlib.utils.PermssionUtils;

import java.io.File;

public class VoiceFileServiceImpl implements VoiceFileService {

    /**
     * Storage directory chosen on first use and cached for the life of this object.
     */
    private String voiceDirectory;
    private Handler mainHandler;
    private VoicePlayService voicePlayer;
    private VoiceRecordService voiceRecorder;
    private AudioSource downloadManager;
    private VoiceFileManager voiceFileManager;

    public VoiceFileServiceImpl(VoiceParam voiceParam) {
        voiceFileManager = new DefaultVoiceFileManager();
        downloadManager = new DefaultAudioSource();
        voiceRecorder = new VoiceRecorder();
        mainHandler = new Handler(Looper.getMainLooper());
        // The file manager needs its directory set before init. Resolving it here checks storage
        // state and permission once, during construction.
        voiceFileManager.setVoiceDirectory(getVoiceDirectory());
        voiceFileManager.init();
        voicePlayer = new VoicePlayer(voiceParam);
    }

    @Override
    public boolean isRecording() {
        return voiceRecorder.isRecording();
    }

    @Override
    public void startVoiceRecord(final RecordParam recordParam, final RecordCallback recordCallback) {
        // A null parameter yields error 10013 on the main thread, and the recorder is never
        // touched.
        if (recordParam == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (recordCallback != null) {
                        recordCallback.onError(10013, "param is null", null);
                    }
                }
            });
            return;
        }
        // Missing values get defaults: the id becomes the current time in milliseconds, and the
        // path becomes voice<millis>.amr in the voice directory, so a clock of 12345 gives
        // <dir>/voice12345.amr. The two defaults read the clock separately and can differ by a
        // millisecond.
        if (recordParam.getFileId() == null) {
            recordParam.setFileId(String.valueOf(System.currentTimeMillis()));
        }
        if (recordParam.getFilePath() == null) {
            recordParam.setFilePath(getVoiceDirectory() + "/voice" + String.valueOf(System.currentTimeMillis()) + ".amr");
        }
        if (recordParam.getExt1() == null) {
            recordParam.setExt1("");
        }
        voiceRecorder.startVoiceRecord(recordParam, recordCallback);
        // The path is registered after startVoiceRecord returns, using the possibly defaulted
        // path.
        this.voiceFileManager.addVoiceFile(recordParam.getFilePath());
    }

    /**
     * Uses the app-specific external directory when storage is mounted and write permission is
     * granted, otherwise the internal files directory. The choice is cached, so a later permission
     * change does not move it.
     */
    private String getVoiceDirectory() {
        if (voiceDirectory == null) {
            // 判断权限并获取录音文件保存位置
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) &&
                    PermssionUtils.checkPermision(CommonLib.getInstance().getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                MLog.i("had WRITE_EXTERNAL_STORAGE permission");
                voiceDirectory = CommonLib.getInstance().getContext().getExternalFilesDir(null).getPath();
            } else {
                MLog.i("had not WRITE_EXTERNAL_STORAGE permission");
                voiceDirectory = CommonLib.getInstance().getContext().getFilesDir().getPath();
            }
            MLog.i("voice path : " + voiceDirectory);
        }
        return voiceDirectory;
    }

    @Override
    public void stopVoiceRecord() {
        voiceRecorder.stopVoiceRecord();
    }

    @Override
    public boolean isPlaying() {
        return voicePlayer.isPlaying();
    }

    @Override
    public void startPlayVoice(String voiceFile, PlayCallback playCallback) {
        if (TextUtils.isEmpty(voiceFile)) {
            notifyPlayError(10010, "filePath is null", playCallback);
            return;
        }
        // Current playback is stopped before the file is checked, so even a missing file ends
        // whatever was playing.
        if (this.voicePlayer.isPlaying()) {
            this.voicePlayer.stopPlayVoice();
        }
        File voiceSourceFile = new File(voiceFile);
        // Both an empty path and a nonexistent file report code 10010.
        if (!voiceSourceFile.exists()) {
            notifyPlayError(10010, "file is not exist", playCallback);
            return;
        }
        this.voicePlayer.startPlayVoice(voiceFile, playCallback);
    }

    @Override
    public void startPlayVoiceByUrl(final String voiceUrl, String voiceFileId, final PlayCallback playCallback) {
        if (TextUtils.isEmpty(voiceUrl)) {
            notifyPlayError(10010, "url is null", playCallback);
            return;
        }
        // A URL without a slash is rejected. The file name is taken from the last slash onward,
        // slash included, so "x/y/b.amr" gives "/b.amr", which is appended directly to the file
        // manager's directory.
        if (!voiceUrl.contains("/")) {
            notifyPlayError(10010, "url is error 1", playCallback);
            return;
        }
        final String voiceFileName = voiceUrl.substring(voiceUrl.lastIndexOf("/"));
        final String localPath = this.voiceFileManager.getVoiceDirectory() + voiceFileName;
        MLog.i("play voice file : " + localPath);
        File voiceSourceFile = new File(localPath);
        // The cache is matched by file name only, so two URLs ending in the same name share one
        // local file.
        if (!voiceSourceFile.exists()) {
            MLog.i("download voice file : " + localPath);
            this.downloadManager.download(voiceUrl, localPath,
                    new HttpRequestCallback() {
                        @Override
                        public void onResult(Object result) {
                            // The downloader's result is cast to String, but playback always uses
                            // localPath rather than that value.
                            onDownloaded((String) result);
                        }

                        public void onDownloaded(String localFile) {
                            voiceFileManager.addVoiceFile(localPath);
                            startPlayVoice(localPath, playCallback);
                        }

                        @Override
                        public void onError(Exception e) {
                            // A failed download goes to the global dispatcher with code 10011; the
                            // caller's playCallback is not notified.
                            MessageDispatch.getInstance().dispatchError(
                                    10011, "download fail : " + voiceUrl);
                        }
                    });
        } else {
            startPlayVoice(localPath, playCallback);
        }
    }

    @Override
    public void stopPlayVoice() {
        voicePlayer.stopPlayVoice();
    }

    /**
     * Posting to the main looper keeps error callbacks on the main thread, and a null callback is
     * skipped there.
     */
    private void notifyPlayError(final int code, final String msg, final PlayCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

}
