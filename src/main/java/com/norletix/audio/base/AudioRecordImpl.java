/*
 * Records PCM with Android's AudioRecord on a dedicated urgent-audio thread. start() sets
 * recording and spawns the thread, which builds the recorder from recordConfig, reports status 0,
 * then loops reading blocks of framesPerBuffer samples and delivers each full block as type 2 with
 * a computed level. stop() clears recording and joins the thread, which releases the recorder and
 * reports status 1 before it exits. If setup throws, the thread releases any partly built
 * recorder, reports error 2 and exits without reporting status 0 or 1.
 */
package com.norletix.audio.base;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.utils.AudioDataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 录音辅助类
 * 
 */
public class AudioRecordImpl extends BaseAudioRecord<short[]> {
	/**
	 * Recorder that reads fixed-size blocks from AudioRecord on its own thread and delivers each
	 * one as type 2.
	 */
	private AudioRecord audioRecord = null;
	private long startTick;
	private List<byte[]> pendingChunks = new ArrayList<byte[]>();
	int bufferFrames;
	int callbacksPerSecond;
	int frameSizeBytes;
	/**
	 * One array is reused for every read and passed straight to the data callback, so a consumer
	 * that keeps a block must copy it before the next read.
	 */
	private short[] readBuffer;
	private Thread recordThread;

	@Override
	public void start() {
		if (recording) {
			MLog.i(getClass().getCanonicalName() + " had start");
			return;
		}
		// Set before the thread exists, so a second start() returns early.
		recording = true;
		super.start();
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
				MLog.d("AudioRecorderHandler start run() tid=" + Thread.currentThread().getId());
				try {
					initRecord();
				} catch (Exception e) {
					MLog.e("initRecord error ", e);
					// Cleared so that a later start() can run again after a failed setup.
					recording = false;
					e.printStackTrace();
					if (audioRecord != null) {
						audioRecord.release();
						audioRecord = null;
					}
					if (recordErrorCallback != null) {
						recordErrorCallback.onError(2, "init audio record error, please check audioRecord permmission");
					}
					return;
				}
				if (recordStatusCallback != null) {
					recordStatusCallback.onStatus(0, "录音开始", recordInfo);
				}
				startTick = 1;
				while (recording) {
					// A short read or a negative error code fails the length check, and that block
					// is dropped.
					int len = audioRecord.read(readBuffer, 0, readBuffer.length);
					if (len == readBuffer.length) {
						if (recordDataCallback != null) {
							recordDataCallback.onData(2, readBuffer, AudioDataUtils.computeLevel(readBuffer));
						}
					}
				}
				// The recorder is released on this thread, after the loop sees recording cleared.
				releaseRecord();
				if (recordStatusCallback != null) {
					recordStatusCallback.onStatus(1, "录音结束", recordInfo);
				}
				MLog.d("录音器释放");
			}
		});
		recordThread.setName("Rtv Record");
		recordThread.start();
	}

	private void initRecord() {
		// Example: a 20 ms callback size gives 1000 / 20 = 50 callbacks per second, and mono
		// 16-bit audio gives 1 × 16 / 8 = 2 bytes per frame.
		callbacksPerSecond = 1000 / recordConfig.callbackBufferSizeMs;
		frameSizeBytes = recordConfig.channels * (recordConfig.bitsPerSample / 8);
		bufferFrames = recordConfig.framesPerBuffer;
		int minBufferSize = AudioRecord.getMinBufferSize(recordConfig.sampleSizeInHz, recordConfig.channelConfigRecord, recordConfig.audioFormat);
		// The recorder buffer is bufferSizeFactor times the platform minimum; a negative product,
		// from a negative minimum, is clamped to 0.
		int bufferSize = Math.max(recordConfig.bufferSizeFactor * minBufferSize, 0);
		readBuffer = new short[recordConfig.framesPerBuffer];
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, recordConfig.sampleSizeInHz, recordConfig.channelConfigRecord, recordConfig.audioFormat, bufferSize);
		audioRecord.startRecording();
	}

	private void releaseRecord() {
		if (audioRecord != null) {
			try {
				audioRecord.stop();
			} catch (IllegalStateException e) {
				MLog.e("releaseRecord error", e);
				e.printStackTrace();
			}
			audioRecord.release();
			audioRecord = null;
		}
	}

	@Override
	public void stop() {
		recording = false;
		super.stop();
		MLog.d("Audio record  stop");
		resume();
		if (recordThread != null) {
			try {
				// Waits until the thread has released the recorder and reported status 1, so
				// stop() returns only after recording has fully ended.
				recordThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		MLog.d("Audio record  stop finish ");
	}

	@Override
	public void addData(short[] data) {
	}
}
