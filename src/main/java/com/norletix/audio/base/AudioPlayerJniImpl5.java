package com.norletix.audio.base;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.interfaces.AudioDataObtain;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Player with its own feeder thread. The thread pulls PCM from dataObtain, queues copies of
 * it, and OpenslEs takes them back through getData.
 */
public class AudioPlayerJniImpl5 extends BaseAudioPlayer<short[]> implements AudioDataObtain<short[]> {
	private Thread playThread;
	private ArrayBlockingQueue<short[]> playQueue;
	private final String syncLock = "syncLock";
	private boolean waitingForData = true;

	@Override
	public void start() {
		if (running) {
			MLog.i(getClass().getCanonicalName() + " had start");
			return;
		}
		running = true;
		waitingForData = true;
		if (playQueue == null) {
			// Capacity is 100 buffers. Once that many sit unread, put blocks the feeder thread
			// until getData removes one.
			playQueue = new ArrayBlockingQueue<short[]>(100);
		}
		playThread = new Thread(new Runnable() {
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
				MLog.d("audio play start run() tid=" + Thread.currentThread().getId());
				OpenslEs openslEs = new OpenslEs();
				openslEs.setAudioDataObtain(AudioPlayerJniImpl5.this);
				int retVal = openslEs.process_opensles_playstart();
				MLog.i("audio play process_opensles_playstart");
				if (retVal == 0) {
					if (listener != null) {
						listener.onStatus(0, "audio player start", "");
					}
					try {
						short[] playBuffer = new short[config.framesPerBuffer];
						while (running) {
							short[] tmpData = null;
							if (dataObtain != null) {
								tmpData = dataObtain.getData();
							}
							if (tmpData != null && tmpData.length > 0) {
								if (playQueue != null) {
									// The queue holds its own copy, so later writes into the array
									// returned by getData cannot change audio that is already
									// queued.
									short[] playData = new short[tmpData.length];
									System.arraycopy(tmpData, 0, playData, 0, tmpData.length);
									playQueue.put(playData);
									// Once more than 50 buffers are queued, this wakes a getData
									// call that is waiting for the first fill.
									if (playQueue.size() > 50) {
										synchronized (syncLock) {
											syncLock.notify();
										}
									}
								}
							}
							Thread.sleep(5);
						}
					} catch (Exception e) {
						MLog.e("play audio error", e);
					}

					MLog.i("record process_opensles_playstop");
					openslEs.process_opensles_playstop();
					MLog.d("audio player impl release finish");
					if (listener != null) {
						listener.onStatus(1, "audio player finish", "");
					}
				} else {
					MLog.e("process_opensles_playstart return value : " + retVal);
					openslEs.process_opensles_playstop();
					if (errorListener != null) {
						errorListener.onError(2, "init audio play error");
					}
				}
				// Detached after playback ends or fails, so OpenslEs keeps no reference to this
				// player.
				openslEs.setAudioDataObtain(null);
			}
		});
		playThread.setName("audio player impl Thread");
		playThread.start();
	}

	@Override
	public void stop() {
		MLog.d("Audio play Handler stop");
		running = false;
		if (playQueue == null) {
			// Never started, or already stopped.
			return;
		}
		MLog.i("pcmPlayQueue.notifyAll() start");
		// Wakes a getData call that waits for the first fill, and makes room so that a put
		// blocked on a full queue returns and the feeder thread sees running cleared.
		synchronized (syncLock) {
			syncLock.notifyAll();
		}
		playQueue.clear();
		MLog.i("pcmPlayQueue.notifyAll() finish");
		if (playThread != null) {
			try {
				playThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		playQueue.clear();
		// The queue stays null until the next start creates one, and getData returns null
		// meanwhile.
		playQueue = null;
	}

	@Override
	public void addData(short[] data) {
	}

	@Override
	public short[] getData() {
		// A local reference, since stop() sets playQueue to null.
		ArrayBlockingQueue<short[]> queue = playQueue;
		if (running && queue != null) {
			try {
				// 首次取数据前, 等待队列缓存足够的数据
				if (queue.size() < 50 && waitingForData) {
					// The size is checked again under the lock, so a notify from the feeder or
					// from stop() between the check and the wait is not lost.
					synchronized (syncLock) {
						while (queue.size() < 50 && running) {
							syncLock.wait();
						}
					}
					// waitingForData is set back to true only in start, so the initial fill wait
					// happens once per start.
					waitingForData = false;
				}
				MLog.i("pcmPlayQueue.size : " + queue.size());
				short[] data = null;
				// Waits for the next buffer until one arrives or stop() clears running; null
				// then.
				do {
					data = queue.poll(5, TimeUnit.MILLISECONDS);
				} while (data == null && running);
				return data;
			} catch (InterruptedException e) {
				e.printStackTrace();
				MLog.e("pcmPlayQueue.take() error", e);
			}
		}
		return null;
	}
}
