/*
 * Records through the native CodecJni without a Java thread: start() registers this object as the
 * codec's data callback and starts native recording, and the native side then pushes blocks into
 * onData. Each type 2 block of exactly framesPerBuffer samples is copied into a reused buffer and
 * passed on with its level. stop() acts only while recording; it stops the native side, detaches
 * the callback and reports status 1.
 */
package com.norletix.audio.base;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.codec.CodecManager;
import com.norletix.audio.codec.interfaces.CodecJni;
import com.norletix.audio.interfaces.AudioDataCallback;
import com.norletix.audio.utils.AudioDataUtils;

public class AudioRecordJniImpl2 extends BaseAudioRecord<short[]> implements AudioDataCallback {
	/**
	 * jni 回调出的 PCM 数据的拷贝缓存
	 */
	private short[] convertBuffer;
	/**
	 * Held from start to stop so that stop() can reach the same codec it started.
	 */
	private CodecJni codecJni;

	@Override
	public void start() {
		if (recording) {
			MLog.i(getClass().getCanonicalName() + " had start");
			return;
		}
		codecJni = CodecManager.getInstance().getCodecJni();
		if (codecJni != null) {
			// 这里需要监听jni回调的数据
			codecJni.setAudioDataCallback(this);
			int retVal = codecJni.process_opensles_recordstart();
			MLog.i("record process_opensles_recordstart retVal : " + retVal);
			if (retVal == 0) {
				// recording becomes true only after a successful native start, so a failed start
				// can be retried and stop() then does nothing.
				recording = true;
				if (recordStatusCallback != null) {
					recordStatusCallback.onStatus(0, "录音开始", recordInfo);
				}
			} else {
				MLog.e("process_opensles_recordstart return value : " + retVal);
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

	@Override
	public void stop() {
		MLog.d("Audio record jni stop");
		// The guard keeps a repeated stop(), or a stop() after a failed start, from calling the
		// native stop or reporting status 1 again.
		if (recording && codecJni != null) {
			codecJni.process_opensles_recordstop();
			MLog.d("Audio record jni stop finish 1");
			// Detached only after the native stop, so no blocks arrive once the codec reference is
			// dropped.
			codecJni.setAudioDataCallback(null);
			codecJni = null;
			recording = false;
			if (recordStatusCallback != null) {
				recordStatusCallback.onStatus(1, "录音结束", recordInfo);
			}
			MLog.d("Audio record jni  stop finish 2");
		}
	}

	@Override
	public void addData(short[] data) {
	}

	/**
	 * convert the wrapper data type <code>Object</code> to <code>short[]</code>
	 */
	@Override
	public void onData(int type, Object object, int level) {
		short[] readBuffer = (short[]) object;
		if (convertBuffer == null) {
			// Sized from recordConfig on the first block and kept afterwards; blocks of any other
			// length are skipped below.
			convertBuffer = new short[recordConfig.framesPerBuffer];
		}
		switch (type) {
		case 2:
			if (recordDataCallback != null && object != null && readBuffer.length == convertBuffer.length) {
				// Copying into this object's own buffer means callers never receive the array the
				// native side passed in, but the same convertBuffer is reused for every block.
				System.arraycopy(readBuffer, 0, convertBuffer, 0, convertBuffer.length);
				recordDataCallback.onData(2, convertBuffer, AudioDataUtils.computeLevel(convertBuffer));
			}
			break;

		default:
			break;
		}
	}
}
