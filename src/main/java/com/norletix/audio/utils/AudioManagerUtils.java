/*
 * One static helper that puts the AudioManager into the given mode before turning SCO on, starting
 * it and turning the speakerphone off.
 */
package com.norletix.audio.utils;

import android.media.AudioManager;

/**
 * 音频路由工具类
 */
public class AudioManagerUtils {

    /**
     * 切换到蓝牙 SCO 通道，不使用扬声器。
     */
    public static void changeToBluetooth(AudioManager audioManager, int mode) {
        audioManager.setMode(mode);
        audioManager.setBluetoothScoOn(true);
        audioManager.startBluetoothSco();
        audioManager.setSpeakerphoneOn(false);
    }
}
