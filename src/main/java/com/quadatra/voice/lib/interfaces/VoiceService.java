package com.quadatra.voice.lib.interfaces;

import android.content.Context;

import com.quadatra.voice.lib.model.VoiceParam;
import com.quadatra.voice.lib.model.msg.base.BaseMessage;
import com.norletix.audio.interfaces.VolumeCallback;
import com.norletix.audio.interfaces.VolumeSizeCallback;

/**
 * Live voice of a room: messages to the server, push of the own voice, pull of the others'.
 */
public interface VoiceService {
    void init(Context context, String appId, VoiceParam voiceParam);

    void release();

    <Msg extends BaseMessage> void sendMessage(Msg message);

    void startPush();

    void stopPush();

    void startPull();

    void stopPull();

    void startPull(String peerUserId);

    void stopPull(String peerUserId);

    void setVolumeCallback(VolumeCallback volumeCallback);

    void setVolumeSizeCallback(VolumeSizeCallback volumeSizeCallback);

    void adjustUserVolume(String peerUserId, float userVolume);
}
