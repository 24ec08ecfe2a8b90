/*
 * Records through the native CodecJni from CodecManager on a dedicated thread. The thread starts
 * native recording, reports status 0, then polls the native side every 5 ms for blocks of
 * framesPerBuffer samples and delivers each full block as type 2. When recording is cleared, it
 * stops native recording and reports status 1. stop() clears the flag and joins the thread, so the
 * native stop has run before stop() returns.
 */
package com.norletix.audio.base;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.codec.CodecManager;
import com.norletix.audio.codec.interfaces.CodecJni;
import com.norletix.audio.utils.AudioDataUtils;

public class AudioRecordJniImpl extends BaseAudioRecord<short[]> {

	private short[] readBuffer;
	private Thread recordThread;

	@Override
	public void start() {
		if (recording) {
			MLog.i(getClass().getCanonicalName() + " had start");
			return;
		}
		MLog.i("audio record jni start");
		recording = true;
		super.start();
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
				MLog.d("AudioRecorderHandler start run() tid=" + Thread.currentThread().getId());
				// With no codec available, only an error is reported and neither status 0 nor
				// status 1 is sent.
				CodecJni codecJni = CodecManager.getInstance().getCodecJni();
				if (codecJni != null) {
					int retVal = codecJni.process_opensles_recordstart();
					MLog.i("record process_opensles_recordstart");
					if (retVal == 0) {
						if (recordStatusCallback != null) {
							recordStatusCallback.onStatus(0, "录音开始", recordInfo);
						}
						// Allocated after a successful native start and reused for every poll, so
						// consumers must copy any block they keep.
						readBuffer = new short[recordConfig.framesPerBuffer];
						while (recording) {
							int len = codecJni.process_opensles_getrecorddata(readBuffer);
							// Partial or empty polls are dropped; only full blocks reach the
							// callback.
							if (len == readBuffer.length) {
								if (recordDataCallback != null) {
									recordDataCallback.onData(2, readBuffer, AudioDataUtils.computeLevel(readBuffer));
								}
							}
							try {
								// The pause between polls keeps the loop from spinning while the
								// native side has no data.
								Thread.sleep(5);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						MLog.i("record process_opensles_recordstop");
						codecJni.process_opensles_recordstop();
						if (recordStatusCallback != null) {
							recordStatusCallback.onStatus(1, "录音结束", recordInfo);
						}
						MLog.d("录音器释放");
					} else {
						MLog.e("process_opensles_recordstart return value : " + retVal);
						// The native stop is called even after a failed start, before error 2 is
						// reported.
						codecJni.process_opensles_recordstop();
						if (recordErrorCallback != null) {
							recordErrorCallback.onError(2, "init audio record error, please check audioRecord permmission");
						}
					}
				} else {
					MLog.e("record  codecJni is null");
					if (recordErrorCallback != null) {
						recordErrorCallback.onError(2, "record  codecJni is null");
					}
				}
			}
		});
		recordThread.setName("Rtv Record");
		recordThread.start();
	}

	@Override
	public void stop() {
		recording = false;
		MLog.i("audio record jni stop");
		super.stop();
		resume();
		if (recordThread != null) {
			try {
				recordThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Cleared after the join, so a later stop() with no new start skips the join.
			recordThread = null;
		}

		MLog.i("audio record jni stop finish ");
	}

	@Override
	public void addData(short[] data) {
	}
}
