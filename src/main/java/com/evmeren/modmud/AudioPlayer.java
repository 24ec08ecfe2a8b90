/*
 * Plays short sounds from in-memory PCM buffers and keeps the resulting tracks in one static FIFO
 * list capped at MAX_TRACK_NUM entries. play() builds a static-mode track, evicts the oldest entry
 * when the list is full, appends the new track with a fresh id and starts it. stop() looks that id
 * up, then stops and releases the track. All state is static and shared by every caller.
 */
package com.evmeren.modmud;

import android.media.AudioTrack;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

//简单的modmud音效播放器
public class AudioPlayer {
	/**
	 * Ordered oldest first: play() appends at the tail and popQueue() removes from the head, so
	 * ids rise along the list.
	 */
	private static LinkedList<AudioTrackWithID> tracks = new LinkedList<AudioTrackWithID>();
	/**
	 * incrementAndGet makes the first id 1, so a return value of 0 can always mean failure.
	 */
	private static AtomicInteger idSeed = new AtomicInteger(0);
	private static int MAX_TRACK_NUM = 8;
	
	private static class AudioTrackWithID {
		int id;
		AudioTrack track;
		
		AudioTrackWithID(int id, AudioTrack track) {
			this.id = id;
			this.track = track;
		}
	}
		
	/**
	 * Removes at most one entry per call, and only when the list already holds MAX_TRACK_NUM
	 * tracks. With the default 8 and 8 stored tracks, the head is released and the new track
	 * brings the count back to 8.
	 */
	private static void popQueue() {
		int size = tracks.size();
		if (size < MAX_TRACK_NUM) {
			return;
		}
		AudioTrackWithID atrack = tracks.pop();
		if (atrack.track.getPlayState() == android.media.AudioTrack.PLAYSTATE_PLAYING) {
			atrack.track.stop();
		}
		atrack.track.release();
	}
	
	private static void clearAll() {
		for (AudioTrackWithID atrack : tracks) {
			if (atrack.track.getPlayState() == android.media.AudioTrack.PLAYSTATE_PLAYING) {
				atrack.track.stop();
			}
			atrack.track.release();
		}
		tracks.clear();
	}
	
	/**
	 * Takes effect on the next play(). Because popQueue() evicts one track per call, lowering the
	 * cap below the current count shrinks the list one play at a time.
	 */
	public static int setCapacity(int cap) {
		MAX_TRACK_NUM = cap;
		return 1;
	}
	
	//return 0：错误，return atrackid：success
	public static int play(
			int streamType, 
			int sampleRateInHz,
			int channelConfig,
			int audioFormat,
			byte[] audioData,
			int offsetInBytes,
			int sizeInBytes,
			float leftVolume,
			float rightVolume) {
		AudioTrack atrack = new AudioTrack(
			streamType, 
			sampleRateInHz, 
			channelConfig, 
			audioFormat, 
			sizeInBytes, 
			android.media.AudioTrack.MODE_STATIC);
		
		// In MODE_STATIC the buffer size equals sizeInBytes, so the entire sound has to fit in a
		// single write.
		if (sizeInBytes != atrack.write(audioData, offsetInBytes, sizeInBytes)) {
			//写入失败时不会抛异常，需手动判断
			atrack.release();
			return 0;
		}
		
		//清理不必要的track
		popQueue();
		
		int id = idSeed.incrementAndGet();
		tracks.add(new AudioTrackWithID(id, atrack));
		
		atrack.setStereoVolume(leftVolume, rightVolume);
		atrack.play();
		
		return id;
	}

	//return 0：当前音效无法停止，可能不存在，1：success，
	public static int stop(int id) {
		Iterator<AudioTrackWithID> iter = tracks.iterator();
		while (iter.hasNext()) {
			AudioTrackWithID e = iter.next();
			//id按加入顺序递增，遇到更大的id即可停止查找
			if (e.id > id) {
				return 0;
			} else if (e.id == id) {
				iter.remove();
				if (e.track.getPlayState() == android.media.AudioTrack.PLAYSTATE_PLAYING) {
					e.track.stop();
				}
				e.track.release();
				return 1;
			}
		}
		return 0;
	}
}
