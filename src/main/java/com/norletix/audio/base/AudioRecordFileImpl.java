/*
 * Extends the AudioRecord-based recorder by making itself the parent's data and status callback,
 * so every recorder event passes through here before it reaches the callbacks the caller set.
 * Status 0 opens recordStorage at getFilePath() and, for an ".amr" path, writes a header chosen by
 * sample rate. Status 1 closes the storage. Each type 2 PCM block is forwarded raw, then passed
 * through recordDataTransform; the resulting bytes are written to storage and sent again as type
 * 4.
 */
package com.norletix.audio.base;

import com.norletix.audio.constants.AudioConstants;
import com.norletix.audio.interfaces.AudioDataCallback;
import com.norletix.audio.interfaces.AudioStatusCallback;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 文件形式 录制音频 采用 AudioRecord 来录制
 */
public class AudioRecordFileImpl extends AudioRecordImpl implements AudioDataCallback, AudioStatusCallback {
	/**
	 * The overridden setters store the caller's callbacks here, because the parent's callback
	 * slots hold this object.
	 */
	protected AudioStatusCallback statusCallback;
	protected AudioDataCallback dataCallback;
	private ByteBuffer outBuffer;
	/**
	 * Output area for recordDataTransform, which returns how many bytes it filled.
	 */
	private byte[] transformBuffer = new byte[1024];

	@Override
	public void start() {
		// Uses the super setters because this class's own setters only store into statusCallback
		// and dataCallback. This must happen before super.start(), or status 0 would not pass
		// through the file-opening code.
		super.setAudioDataCallback(this);
		super.setAudioStatusCallback(this);
		if (recordStorage != null) {
			recordStorage.setAudioErrorCallback(recordErrorCallback);
		}
		super.start();
	}

	@Override
	public void stop() {
		super.stop();
	}

	@Override
	public void onStatus(int eventType, String statusInfo, String extra) {
		switch (eventType) {
		case 0:
			// 打开文件
			if (recordStorage != null) {
				recordStorage.enable(true);
				recordStorage.setFilePath(getFilePath());
				recordStorage.open();
				String filepath = getFilePath();
				// contain .amr
				if (filepath != null && filepath.endsWith(".amr")) {
					// Only 8000 and 16000 Hz get a header; at any other rate the .amr file starts
					// with audio data.
					switch (recordConfig.sampleSizeInHz) {
					case 8000:
						recordStorage.write(AudioConstants.AMR_HEAD);
						break;
					case 16000:
						recordStorage.write(AudioConstants.AMR_HEAD_WB);
						break;
					default:
						break;
					}
				}
			}
			break;

		case 1:
			// 关闭文件
			if (recordStorage != null) {
				recordStorage.close();
			}
			break;
		default:
			break;
		}
		// Forwarded after the storage step, so the caller sees status 0 once the file is open and
		// status 1 once it is closed.
		if (statusCallback != null) {
			statusCallback.onStatus(eventType, statusInfo, extra);
		}
	}

	@Override
	public void onData(int type, Object data, int level) {
		// The raw event is forwarded first, for every type, before any transform.
		if (dataCallback != null) {
			dataCallback.onData(type, data, level);
		}
		if (outBuffer == null) {
			outBuffer = ByteBuffer.allocate(1024);
		}
		((Buffer) outBuffer).clear();
		switch (type) {
		// Type 2 carries raw short[] PCM. Its transformed bytes go to storage and are re-sent
		// as type 4.
		case 2:
			short[] buffer = (short[]) data;
			if (recordDataTransform != null) {
				int len = recordDataTransform.transform(buffer, transformBuffer);
				if (len > 0) {
					outBuffer.put(transformBuffer, 0, len);
					((Buffer) outBuffer).flip();
					if (recordStorage != null) {
						recordStorage.write(outBuffer);
					}
					((Buffer) outBuffer).flip();
					byte[] outData = new byte[outBuffer.remaining()];
					outBuffer.get(outData);
					if (dataCallback != null) {
						dataCallback.onData(4, outData, level);
					}
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void setAudioStatusCallback(AudioStatusCallback callback) {
		statusCallback = callback;
	}

	@Override
	public void setAudioDataCallback(AudioDataCallback callback) {
		dataCallback = callback;
	}
}
