package com.norletix.audio;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Feeds every AudioRecord a sine tone in real time, the way a microphone delivers it.
 */
public class FakeMicrophone {

    public static void feed(final double frequencyHz) {
        // Robolectric asks the provider on every read: one source a record keeps the tone going
        final Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = new ConcurrentHashMap<>();
        ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource() {
            private long position;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                int rate = record.getSampleRate();
                fill(data, offset, size, frequencyHz, rate, position);
                position += size;
                try {
                    Thread.sleep(size * 1000L / rate);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        }));
    }

    public static void fill(short[] data, int offset, int size, double frequencyHz, int rate, long position) {
        for (int i = 0; i < size; i++) {
            data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * frequencyHz * (position + i) / rate));
        }
    }
}
