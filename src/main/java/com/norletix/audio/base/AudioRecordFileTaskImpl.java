/*
 * Records through the parent task recorder and saves encoded audio to a file. onStart installs
 * internal data and status callbacks on the parent and keeps the caller's callbacks for
 * forwarding. Status 0 opens audioStrorage at filePath, writes an AMR header for .amr paths at
 * 8000 or 16000 Hz, and starts an AudioTrack at audioSaveFileSampleSizeInHz; status 1 closes the
 * storage and releases the track. Type 2 blocks of 160 samples fill a 320-sample frame, which goes
 * through resample and then audioDataTransform, and the encoded bytes are stored and also sent as
 * type 4. Because resample here returns 0, no frame reaches the transform unless it is overridden.
 */
package com.norletix.audio.base;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.constants.AudioConstants;
import com.norletix.audio.interfaces.AudioDataCallback;
import com.norletix.audio.interfaces.AudioStatusCallback;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 
 * 文件形式 录制音频 采用 AudioRecord 和 AudioCodec 来录制
 * 
 */
public class AudioRecordFileTaskImpl extends AudioRecordTaskImpl {
	/**
	 * Read by the status handler when status 0 opens the file; volatile so that a path set on
	 * another thread is seen there.
	 */
	protected volatile String filePath;
	private AudioStatusCallback statusCallback;
	private AudioDataCallback dataCallback;
	private ByteBuffer byteBuffer;
	private byte[] transformBuffer = new byte[1024];

	/**
	 * 记录当前缓存了多少数据
	 */
	private int fillCount = 0;
	/**
	 * 待重采样的音频数据缓存
	 */
	private short[] frameBuffer = new short[320];

	/**
	 * Exact-length copy of the resampled samples, because transform receives the whole array. It
	 * is reallocated only when the resampled size changes.
	 */
	private short[] resampledBuffer;
	/**
	 * 音频录制 写入 文件的 采样频率
	 */
	protected int audioSaveFileSampleSizeInHz = 8000;

	/**
	 * 文件保存的Pcm音频缓存
	 */
	private short[] resampleBuffer = new short[1024];

	public AudioRecordFileTaskImpl() {
		// Storage is created up front, so the open and close at status 0 and 1 always have a
		// target unless a subclass replaces it.
		audioStrorage = new AudioStrorageImpl();
	}

	@Override
	protected void onStart() {
		// The super setters are used because this class's own setters only record the caller's
		// callbacks for forwarding.
		super.setAudioDataCallback(internalDataCallback);
		super.setAudioStatusCallback(internalStatusCallback);
		if (audioStrorage != null) {
			audioStrorage.setAudioErrorCallback(audioErrorCallback);
		}
		// Each start gets a fresh 320-sample frame for collecting two 160-sample blocks.
		frameBuffer = new short[320];
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}

	@Override
	public void setAudioStatusCallback(AudioStatusCallback callback) {
		statusCallback = callback;
	}

	@Override
	public void setAudioDataCallback(AudioDataCallback callback) {
		dataCallback = callback;
	}

	private int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
	private AudioTrack audioTrack;
	private int trackBufferSize;

	public void initAudioTrack() {
		// A rate of -1 disables the track, and the null check keeps a second start from creating
		// another track.
		if (audioTrack == null && audioSaveFileSampleSizeInHz != -1) {
			// 音频播放
			trackBufferSize = AudioTrack.getMinBufferSize(audioSaveFileSampleSizeInHz, channelConfig, AudioFormat.ENCODING_PCM_16BIT)
					* 2;
			// The buffer is twice the platform minimum for 16-bit mono at the save rate, played on
			// the voice-call stream in streaming mode.
			audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, audioSaveFileSampleSizeInHz, channelConfig, AudioFormat.ENCODING_PCM_16BIT, trackBufferSize,
					AudioTrack.MODE_STREAM);
			audioTrack.play();
		}
	}

	/**
	 * Runs on status 1, after the file is closed.
	 */
	private void releaseAudioTrack() {
		if (audioTrack != null) {
			// Flush drops queued samples so that stop does not wait to play them out; stop errors
			// are logged, and release still runs.
			audioTrack.flush();
			try {
				audioTrack.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				MLog.e("error", e);
			} catch (Exception e) {
				e.printStackTrace();
				MLog.e("error", e);
			}
			audioTrack.release();
			audioTrack = null;
		}
	}

	/**
	 * 音频录制完成后的一些数据处理，如存储,压缩等
	 */
	private AudioDataCallback internalDataCallback = new AudioDataCallback() {
		@Override
		public void onData(int type, Object data, int level) {
			if (byteBuffer == null) {
				byteBuffer = ByteBuffer.allocate(1024);
			}
			((Buffer) byteBuffer).clear();
			switch (type) {
			case 2:
				short[] buffer = (short[]) data;
				// Two 160-sample blocks fill the frame: fillCount goes 0, 160, 320, and at 320 the
				// frame is processed and the count is reset to 0. Blocks of any other length
				// advance fillCount without copying.
				if (buffer.length == 160) {
					System.arraycopy(buffer, 0, frameBuffer, fillCount, buffer.length);
					fillCount += buffer.length;
				} else {
					fillCount += buffer.length;
				}
				if (audioDataTransform != null) {
					if (fillCount == frameBuffer.length) {
						fillCount = 0;
						int resampleRawSize = resample(frameBuffer, resampleBuffer);
						// Frames that resample to fewer than 80 samples, including the 0 returned
						// by the resample shown here, are skipped.
						if (resampleRawSize > 0 && resampleRawSize >= 80) {
							if (resampledBuffer == null || resampledBuffer.length != resampleRawSize) {
								resampledBuffer = new short[resampleRawSize];
							}
							System.arraycopy(resampleBuffer, 0, resampledBuffer, 0, resampledBuffer.length);
							int len = audioDataTransform.transform(resampledBuffer, transformBuffer);
							if (len > 0) {
								byte[] outData = new byte[len];
								System.arraycopy(transformBuffer, 0, outData, 0, len);
								if (audioSaveFileSampleSizeInHz == 8000) {
									writeToStorage(outData, len, level);
								} else {
									writeToStorage(outData, len, level);
								}
							}
						}
					}
				}

				break;
			default:
				break;
			}
			// The raw data is forwarded for every type, after the file handling.
			if (dataCallback != null) {
				dataCallback.onData(type, data, level);
			}
		}

		/**
		 * 将音频 写入外存储中
		 * 
		 * @param outData
		 *            音频数据
		 * @param dataSize
		 *            音频数据大小
		 * @param level
		 *            音量等级
		 */
		void writeToStorage(byte[] outData, int dataSize, int level) {
			// Stores the encoded bytes, then reports the same array as type 4 with the level of
			// the source block.
			if (audioStrorage != null) {
				audioStrorage.write(outData);
			}
			if (dataCallback != null) {
				dataCallback.onData(4, outData, level);
			}
		}
	};

	/**
	 * Returns how many samples were written to dest. This version writes none, so subclasses
	 * supply the real conversion.
	 */
	protected int resample(short[] source, short[] dest) {
		return 0;
	}

	private AudioStatusCallback internalStatusCallback = new AudioStatusCallback() {

		@Override
		public void onStatus(int eventType, String statusInfo, String extra) {
			MLog.i("AudioRecordFileTaskImpl onStatus :" + eventType + " statusInfo : " + statusInfo);
			switch (eventType) {
			case 0:
				// 打开文件
				if (audioStrorage != null) {
					audioStrorage.enable(true);
					audioStrorage.setFilePath(getFilePath());
					audioStrorage.open();
					String filepath = getFilePath();
					// contain .amr
					if (filepath != null && filepath.endsWith(".amr")) {
						switch (audioSaveFileSampleSizeInHz) {
						case 8000:
							audioStrorage.write(AudioConstants.AMR_HEAD);
							break;
						case 16000:
							audioStrorage.write(AudioConstants.AMR_HEAD_WB);
							break;
						default:
							break;
						}
					}
				}
				// The playback track starts after the file is opened, at the same rate as the
				// saved audio.
				initAudioTrack();
				break;
			case 1:
				// 关闭文件
				if (audioStrorage != null) {
					audioStrorage.close();
				}
				// Runs after storage is closed, so the file is finished before the track goes
				// away.
				releaseAudioTrack();
				break;
			case 2:
				if (audioErrorCallback != null) {

				}
				break;
			default:
				break;
			}
			// The caller's status callback runs after the local file and track handling for every
			// event type.
			if (statusCallback != null) {
				statusCallback.onStatus(eventType, statusInfo, extra);
			}
		}
	};
}
