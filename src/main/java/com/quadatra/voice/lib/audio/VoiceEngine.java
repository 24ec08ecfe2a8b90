/*
 * Runs two-way voice through one process-wide instance: init wires a player, a recorder and a
 * jitter buffer to the callbacks declared here. On playback the player pulls from dataObtain,
 * which takes packets from the jitter buffer and decodes each enabled sender with amrTransform or
 * amrwbTransform. It then applies that sender's volume, reports its level and mixes everything
 * into one PCM block. On capture the recorder pushes PCM into recordDataCallback, which encodes
 * it, joins codeNum encoded frames into one packet and hands it to dataCallback as type 4.
 * setParam must come before init, and init before startPlay.
 */
package com.quadatra.voice.lib.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.lib.commonlib.CommonLib;
import com.lib.commonlib.broadcast.AudioStatusReceiver;
import com.lib.commonlib.utils.MLog;
import com.norletix.audio.base.AudioPlayerImpl;
import com.norletix.audio.base.AudioRecordImpl;
import com.norletix.audio.base.AudioRecordJniImpl2;
import com.norletix.audio.buffer.AudioJitterBufferJavaImpl;
import com.norletix.audio.codec.CodecManager;
import com.norletix.audio.codec.utils.Pcm2AmrRateLevel;
import com.norletix.audio.interfaces.AudioDataCallback;
import com.norletix.audio.interfaces.AudioDataObtain;
import com.norletix.audio.interfaces.AudioDataTransform;
import com.norletix.audio.interfaces.AudioStatusCallback;
import com.norletix.audio.interfaces.IAudioBuffer;
import com.norletix.audio.interfaces.IAudioPlayer;
import com.norletix.audio.interfaces.IAudioRecord;
import com.norletix.audio.interfaces.VolumeCallback;
import com.norletix.audio.interfaces.VolumeSizeCallback;
import com.norletix.audio.mix.Mix;
import com.norletix.audio.model.AudioParam;
import com.norletix.audio.model.ByteAudioData;
import com.norletix.audio.utils.AudioDataUtils;
import com.norletix.audio.utils.AudioManagerUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 语音引擎。
 */
public class VoiceEngine {

    /**
     * Gates the whole playback side: pushData drops packets while false, obtainData returns null
     * after fetching, and capture skips echo cancellation.
     */
    private volatile boolean playing = false;//is playing
    /**
     * 混音输出的音量系数。
     */
    private volatile float volumeScale = 1.0F;
    private IAudioPlayer player;
    private IAudioRecord recorder;
    private IAudioBuffer jitterBuffer;
    /**
     * Read by almost every callback without a null check, so it must be set before init and before
     * any callback can fire.
     */
    private AudioParam param;
    private VolumeCallback volumeCallback;
    private VolumeSizeCallback volumeSizeCallback;
    /**
     * Local user's key, used only to report the capture level through volumeCallback.
     */
    private String userId;

    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built engine.
     */
    private static volatile VoiceEngine instance;
    /**
     * 解码时共用的pcm帧缓冲。
     */
    private static short[] decodeBuffer;
    /**
     * 解码过后的pcm数据。
     */
    private short[] frameBuffer;
    /**
     * 混音后的pcm数据。
     */
    private short[] mixBuffer;
    /**
     * 用来接收解码后的pcm数据。
     */
    private ArrayList<short[]> decodedFrames;
    /**
     * 用来复用已解码pcm数据的容器。
     */
    private ArrayList<short[]> framePool;
    /**
     * 记录是否允许参与混音
     */
    private Map<String, Boolean> bufferEnabled;
    /**
     * 保存用户对应的音量
     */
    private Map<String, Float> userVolumes;
    /**
     * Kept across init calls and re-registered each time; release unregisters it.
     */
    private AudioStatusReceiver statusReceiver;
    private AudioDataCallback dataCallback;
    private long timeStamp;//包时间戳

    /**
     * The player calls getData whenever it needs the next block to render; a null return means
     * there is nothing to play.
     */
    private AudioDataObtain<short[]> dataObtain = new AudioDataObtain<short[]>() {

        @Override
        public short[] getData() {
            return obtainData();
        }

        public short[] obtainData() {
            // Before setParam or after a jitter buffer was cleared out, nothing is decoded.
            if (jitterBuffer == null || param == null) return null;
            if (decodedFrames == null) decodedFrames = new ArrayList<>();
            decodedFrames.clear();
            if (framePool == null) framePool = new ArrayList<>();
            // Sized once for a whole packet, e.g. framesPerBuffer 320 and codeNum 3 give 960
            // shorts; it is not resized if param changes later.
            if (frameBuffer == null) {
                //创建一个音频帧所需的short数组的容量大小。
                frameBuffer = new short[param.framesPerBuffer * param.codeNum];
            }
            // Fetched before the playing check, so the jitter buffer is still pulled after
            // stopPlay.
            List<ByteAudioData> framesObtained = (List<ByteAudioData>) jitterBuffer.getData();
            if (!playing) return null;
            // Declared outside the loop, so after the loop it holds the sample count of the last
            // decoded frame, which sizes the mix buffer.
            int pcmSize = 0;
            for (ByteAudioData audioData : framesObtained) {
                Boolean enabled = bufferEnabled.get(audioData.getContext());
                // A sender with no entry counts as enabled; only an explicit false skips it.
                if (enabled != null && !enabled) continue;//该用户被禁用时跳过
                // Encode type 1 goes through amrwbTransform and 0 through amrTransform.
                switch (audioData.getVoiceEncodeType()) {
                    case 1:
                        pcmSize = amrwbTransform.transform(audioData, frameBuffer);
                        break;
                    case 0:
                        pcmSize = amrTransform.transform(audioData, frameBuffer);
                        break;
                }
                if (pcmSize > 0) {
                    short[] frame;
                    // Reuses a pooled array when one exists; one of the wrong length is dropped
                    // and replaced by a fresh array.
                    if (framePool.size() > 0) {
                        frame = framePool.remove(0);
                        if (frame.length != pcmSize) frame = new short[pcmSize];
                    } else {
                        frame = new short[pcmSize];
                    }
                    // The copy is needed because frameBuffer is overwritten by the next sender's
                    // decode in this same loop.
                    System.arraycopy(frameBuffer, 0, frame, 0, pcmSize);
                    decodedFrames.add(frame);
                    //调整解码后的pcm数据的音量
                    applyUserVolume(audioData.getContext(), frame);
                    // Computed after applyUserVolume, so the reported level reflects the volume
                    // set for that user.
                    audioData.setLevel(AudioDataUtils.computeLevel(frame));//解码后计算一次电平
                    // Hands the packet back to the jitter buffer with its level filled in.
                    jitterBuffer.cache(audioData);
                    if (volumeCallback != null) {
                        volumeCallback.onVolumeLevel(audioData.getContext(), audioData.getLevel());
                    }
                }
            }
            // Frames go back to the pool at once but stay in decodedFrames until the mix below
            // reads them; the next call clears decodedFrames before reusing them.
            for (short[] frame : decodedFrames) {
                framePool.add(frame);
            }
            // Runs on every pull, so decoders and buffers of disabled users are closed on each
            // one.
            releaseInactiveDecoders();
            if (decodedFrames.size() > 0) {
                // Example: two senders decoded to 960 samples each give a 960-sample mix buffer,
                // reused while that size holds.
                if (mixBuffer == null || mixBuffer.length != pcmSize) {
                    mixBuffer = new short[pcmSize];
                }
                mixBuffer = Mix.mixAudio(decodedFrames, mixBuffer.length, mixBuffer);
                //调整混音后的pcm数据的音量
                if (volumeScale == 0.0F) AudioDataUtils.adjustVolume(mixBuffer, mixBuffer, volumeScale);
                // The same array comes back every call, so its contents are overwritten by the
                // next pull.
                return mixBuffer;
            }
            return null;
        }
    };

    /**
     * Status 0 (player preparing) routes audio for the call; status 1 (player released) puts the
     * audio mode back to normal.
     */
    private AudioStatusCallback playerStatusCallback = new AudioStatusCallback() {

        @Override
        public void onStatus(int type, String audioDeviceName, String msg) {
            switch (type) {
                case 0:
                    //准备播放的回调
                    applyAudioMode();
                    break;
                case 1:
                    //释放播放的回调
                    revertAudioMode();
                    break;
            }
        }
    };

    /**
     * Passes each rendered PCM block of type 2 to CodecManager.setRenderData; other types are
     * ignored.
     */
    private AudioDataCallback playerDataCallback = new AudioDataCallback() {

        @Override
        public void onData(int type, Object data, int level) {
            switch (type) {
                case 2: // 原始short类型的pcm数据
                    short buffer[] = (short[]) data;
                    CodecManager.getInstance().setRenderData(buffer);
                    break;
            }
        }
    };

    /**
     * Key of the single encoder handle, opened and closed in recordStatusCallback and used by
     * every encode call.
     */
    private String recordId = "realTimeRecordId";

    /**
     * On prepare, audio code format 1 opens encoder mode 0 at 8000 Hz or 4 at 16000 Hz and none at
     * other rates; format 0 opens mode 1 at any rate.
     */
    private AudioStatusCallback recordStatusCallback = new AudioStatusCallback() {

        @Override
        public void onStatus(int type, String audioDeviceName, String msg) {
            switch (type) {
                case 0:
                    //录音准备时的回调
                    switch (param.audioCodeFormat) {
                        case 1:
                            if (param.sampleSizeInHz == 8000) {
                                CodecManager.getInstance().openEncodeHandler(recordId, 0, 0, 0);
                            } else if(param.sampleSizeInHz == 16000) {
                                CodecManager.getInstance().openEncodeHandler(recordId, 4, 0, 0);
                            }
                            break;
                        case 0:
                            CodecManager.getInstance().openEncodeHandler(recordId, 1, 0, 0);
                            break;
                    }
                    break;
                case 1:
                    //录音结束时的回调
                    CodecManager.getInstance().closeEncodeHandler(recordId);
                    break;
            }
        }
    };

    /**
     * Counts encoded frames gathered in encodeBuffer since the last packet; it returns to 0 when a
     * packet goes out.
     */
    private int encodeCount = 0;
    /**
     * Fixed at 1024 bytes, so codeNum encoded frames must fit in it, or put throws
     * BufferOverflowException.
     */
    private ByteBuffer encodeBuffer;
    private byte[] encodeFrame;

    /**
     * One object reused for every outgoing packet, so a listener sees its fields overwritten by
     * the next packet.
     */
    private ByteAudioData encodedData = new ByteAudioData();
    /**
     * Arrays keyed by packet length; packets of equal length share one array, so a listener that
     * keeps the bytes sees them replaced.
     */
    private Map<Integer, byte[]> encodeCache = new HashMap<>();

    private AudioDataCallback recordDataCallback = new AudioDataCallback() {

        @Override
        public void onData(int type, Object data, int level) {
            // Reallocated when framesPerBuffer changes, so the encoder always has one frame of
            // output room.
            if (encodeFrame == null || encodeFrame.length != param.framesPerBuffer) {
                encodeFrame = new byte[param.framesPerBuffer];
            }
            if (encodeBuffer == null) encodeBuffer = ByteBuffer.allocate(1024);
            switch (type) {
                case 2: // 原始short类型的pcm数据
                    short[] buffer = (short[]) data;
                    // Echo cancellation runs only with no wired headset, outside JNI play/record
                    // mode and while playback is on.
                    if(!headsetPlugged&&!param.getJniPlayRecordFlag()&&playing)buffer=CodecManager.getInstance().echoCancellation(buffer);
                    // A length of zero or less means the encoder produced nothing, and the frame
                    // is not counted.
                    int encodeLen = CodecManager.getInstance().encode(recordId, buffer, encodeFrame, 0);
                    if (encodeLen > 0) {
                        encodeCount++;
                        encodeBuffer.put(encodeFrame, 0, encodeLen);
                        // Example: with codeNum 5, five encoded frames are joined into one packet
                        // and the sixth starts the next.
                        if (encodeCount == param.codeNum) {
                            ((Buffer) encodeBuffer).flip();
                            byte[] tmp = encodeCache.get(encodeBuffer.remaining());
                            if (tmp == null) {
                                tmp = new byte[encodeBuffer.remaining()];
                                encodeCache.put(encodeBuffer.remaining(),tmp);
                            }
                            encodeBuffer.get(tmp);
                            encodedData.setSampleRate(param.sampleSizeInHz);
                            encodedData.setData(tmp);
                            encodedData.setVoiceEncodeType(param.audioCodeFormat);
                            // A packet counter rather than a clock: the first packet after init
                            // carries 0, the next 1.
                            encodedData.setTimeStamp(timeStamp++);
                            encodedData.setLevel(level);
                            // Derived from the capture level, e.g. level 50 gives 5.0.
                            encodedData.setAgvPower(level / 10f);
                            if (dataCallback != null) {
                                dataCallback.onData(4, encodedData, level);
                            }
                            // The local user's level goes to the same callback as remote senders,
                            // keyed by userId.
                            if (volumeCallback != null && userId != null) {
                                volumeCallback.onVolumeLevel(userId, level);
                            }
                            // Both resets are needed so the next packet starts empty and writing
                            // starts at position 0.
                            encodeCount = 0;
                            ((Buffer) encodeBuffer).clear();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Scratch arrays keyed by frame length, shared by both transforms, so each distinct length
     * allocates once.
     */
    private Map<Integer, byte[]> decodeCache = new HashMap<>();
    /**
     * Splits a packet into frames, decodes each into decodeBuffer and appends complete frames to
     * dist, returning the number of samples written.
     */
    private AudioDataTransform<ByteAudioData, short[]> amrwbTransform = new AudioDataTransform<ByteAudioData, short[]>() {

        @Override
        public int transform(ByteAudioData origin, short[] dist) {
            byte[] frameData = null, decodeFrameData = origin.getData();
            String userId = origin.getContext();
            int index = 0, frameLength = 0;
            // Resized when framesPerBuffer changes, because only outputs exactly this long are
            // kept.
            if (decodeBuffer == null || decodeBuffer.length != param.framesPerBuffer) {
                decodeBuffer = new short[param.framesPerBuffer];
            }
            if (decodeFrameData == null || decodeFrameData.length == 0) return 0;
            // The decoder is opened for the sender on every packet: mode 0 at 8000 Hz and 4 at
            // 16000 Hz.
            if(param.sampleSizeInHz==8000){
                CodecManager.getInstance().openDecodeHandler(userId,0);
            }else if(param.sampleSizeInHz==16000){
                CodecManager.getInstance().openDecodeHandler(userId,4);
            }
            int position = 0;
            do {
                // 当前帧的编码长度
                if(param.sampleSizeInHz==16000){
                    frameLength = Pcm2AmrRateLevel.getEncodeAudioAmrwbLen(decodeFrameData, position);
                }else {
                    frameLength = Pcm2AmrRateLevel.getEncodeAudioLen(decodeFrameData, position);
                }
                // A non-positive length or a frame running past the packet end stops decoding;
                // samples already written are still returned.
                if (frameLength <= 0 || frameLength > decodeFrameData.length - position) break;
                frameData = decodeCache.get(frameLength);
                if(frameData == null){
                    frameData=new byte[frameLength];
                    decodeCache.put(frameLength, frameData);
                }
                System.arraycopy(decodeFrameData, position, frameData, 0, frameData.length);
                int decodeDataLength = CodecManager.getInstance().decode(userId, frameData, decodeBuffer);
                // Checked after decoding: e.g. dist 960 with 320-sample frames takes three frames
                // and stops at the fourth.
                if(index == dist.length || index + decodeDataLength > dist.length) break;
                // Only full-length decodes are kept; a shorter one is skipped but position still
                // moves past its bytes.
                if (decodeBuffer != null && decodeDataLength == decodeBuffer.length) {
                    // Its return value is not checked here, so no frame is silenced by it.
                    CodecManager.getInstance().vadActiveVoiceRun(decodeBuffer,
                            param.sampleSizeInHz);
                    System.arraycopy(decodeBuffer, 0, dist, index, decodeDataLength);
                    index += decodeDataLength;
                }
                position += frameData.length;
            } while (position < decodeFrameData.length);
            return index;
        }
    };
    /**
     * Reads each frame's length from its own first byte, decodes it and appends full-length
     * results to dist, returning the samples written.
     */
    private AudioDataTransform<ByteAudioData, short[]> amrTransform = new AudioDataTransform<ByteAudioData, short[]>() {

        @Override
        public int transform(ByteAudioData origin, short[] dist) {
            byte[] frameData = null, decodeFrameData = origin.getData();
            String userId = origin.getContext();
            int index = 0, frameLength = 0;
            // Created only when null, so a later change of framesPerBuffer does not resize it
            // here.
            if (decodeBuffer == null) {
                //创建一个音频帧所需的short数组的容量大小。
                decodeBuffer = new short[param.framesPerBuffer];
            }
            if (decodeFrameData == null || decodeFrameData.length == 0) return 0;
            CodecManager.getInstance().openDecodeHandler(userId, 1);
            int position = 0;
            do {
                // The byte is signed, so a value above 127 reads as negative and ends the loop.
                frameLength = decodeFrameData[position];
                //非法帧结束,直接返回
                if (frameLength <= 0 || frameLength > decodeFrameData.length - position) {
                    // An invalid length clears the whole output, including frames already written,
                    // while index keeps the count reached so far.
                    Arrays.fill(dist, (short) 0);
                    break;
                }
                frameData = decodeCache.get(frameLength);
                if(frameData == null){
                    frameData=new byte[frameLength];
                    decodeCache.put(frameLength, frameData);
                }
                System.arraycopy(decodeFrameData, position, frameData, 0, frameData.length);
                int decodeDataLength = CodecManager.getInstance().decode(userId, frameData, decodeBuffer);
                if (decodeBuffer != null && decodeDataLength == decodeBuffer.length) {
                    //静音抑制
                    int ret = CodecManager.getInstance().vadActiveVoiceRun(decodeBuffer, param.sampleSizeInHz);
                    // Any result other than 1 replaces the decoded frame with silence.
                    if (ret != 1) Arrays.fill(decodeBuffer, (short) 0);
                    // Stops once the next frame would not fit in dist.
                    if (index + decodeDataLength > dist.length) break;
                    System.arraycopy(decodeBuffer, 0, dist, index, decodeDataLength);
                    index += decodeDataLength;
                }
                position += frameLength;
            } while (position < decodeFrameData.length);
            return index;
        }
    };
    /**
     * Always returns 0 and writes nothing to dist.
     */
    private AudioDataTransform<byte[], short[]> noopTransform = new AudioDataTransform<byte[], short[]>() {

        @Override
        public int transform(byte[] origin, short[] dist) {
            return 0;
        }
    };

    /**
     * Set only by applyAudioMode from the wired-headset state and read by the capture path to skip
     * echo cancellation.
     */
    protected volatile boolean headsetPlugged = false;
    /**
     * Status 2 switches to Bluetooth after one second, 3 cancels that and re-routes, 4 mutes the
     * mix on a low call volume, and any other status re-routes.
     */
    private AudioStatusReceiver.StatusCallback headsetStatusCallback = new AudioStatusReceiver.StatusCallback() {

        @Override
        public void onStatus(int type) {
            MLog.i("wired head set status : " + type);
            AudioManager audioManager = (AudioManager) CommonLib.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
            if (type == 2) {
                // 延迟切换到蓝牙
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Bluetooth gets communication mode for the music stream and in-call
                            // mode for any other stream.
                            AudioManager audioManager = (AudioManager) CommonLib.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
                            MLog.i("voice manager, status 3 bluetooth is connected ,cur audio mode : " + audioManager.getMode());
                            if (param.streamType == AudioManager.STREAM_MUSIC)
                                AudioManagerUtils.changeToBluetooth(audioManager, AudioManager.MODE_IN_COMMUNICATION);
                            else
                                AudioManagerUtils.changeToBluetooth(audioManager, AudioManager.MODE_IN_CALL);
                            MLog.i("voice manager, status 3 bluetooth is connected , 2 cur audio mode  : " + audioManager.getMode());
                        }
                    }, 1000);
                }
            } else if (type == 3) {
                if (handler != null) {
                    // Clears every pending task on this handler, including a delayed Bluetooth
                    // switch.
                    handler.removeCallbacksAndMessages(null);
                }
                applyAudioMode();
            } else if (type == 4) {
                // 通话音量过低时将混音输出静音
                if (param.streamType == AudioManager.STREAM_VOICE_CALL) {
                    int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                    MLog.i("currVolume : " + currVolume);
                    // Example: call volume 1 sets the scale to 0 and silences the mix; volume 2
                    // restores 1.
                    if (currVolume <= 1)
                        volumeScale = 0.0f;
                    else
                        volumeScale = 1f;
                }
            } else {
                applyAudioMode();
            }
        }
    };

    /**
     * Runs delayed routing work on the CommonLib background looper; created in init and set to
     * null in release.
     */
    private Handler handler;

    private VoiceEngine() {
    }

    public static VoiceEngine getInstance() {
        if (instance == null) {
            synchronized (VoiceEngine.class) {
                if (instance == null) {
                    instance = new VoiceEngine();
                }
            }
        }
        return instance;
    }

    /**
     * Must be called before init, which throws NullPointerException without it.
     */
    public VoiceEngine setParam(AudioParam param) {
        this.param = param;
        return this;
    }

    public IAudioRecord getRecorder() {
        return recorder;
    }

    public IAudioPlayer getPlayer() {
        return player;
    }

    public IAudioBuffer getJitterBuffer() {
        return jitterBuffer;
    }

    public VoiceEngine setJitterBuffer(IAudioBuffer jitterBuffer) {
        this.jitterBuffer = jitterBuffer;
        return this;
    }

    public VoiceEngine setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public VoiceEngine setVolumeCallback(VolumeCallback callback) {
        this.volumeCallback = callback;
        return this;
    }

    /**
     * Builds or reuses the player, recorder and jitter buffer, wires them to this engine's
     * callbacks, then registers the status receiver and resets the packet counter.
     */
    public void init() {
        Objects.requireNonNull(param, "audioParam == null ,please set first");
        if (player == null) {
            if (param.getJniPlayRecordFlag()) {
                player = new AudioPlayerImpl();
            } else {
                player = new AudioPlayerImpl();
            }
        }
        player.setParam(param);
        player.setAudioDataObtain(dataObtain);
        player.setAudioStatusCallback(playerStatusCallback);
        player.setAudioDataCallback(playerDataCallback);
        if (recorder == null) {
            // The JNI recorder is used only when the flag is set and the API level is above
            // KitKat.
            if (param.getJniPlayRecordFlag() && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                recorder = new AudioRecordJniImpl2();
            } else {
                recorder = new AudioRecordImpl();
            }
        }
        recorder.setParam(param);
        recorder.setAudioStatusCallback(recordStatusCallback);
        recorder.setAudioDataCallback(recordDataCallback);
        // A buffer set through setJitterBuffer is kept; otherwise a default is made, and either
        // one is re-initialised on every init.
        if (jitterBuffer == null) jitterBuffer = new AudioJitterBufferJavaImpl();
        jitterBuffer.setParam(param);
        jitterBuffer.init();

        //监听耳机状态
        if (statusReceiver == null) {
            statusReceiver = new AudioStatusReceiver();
        }
        statusReceiver.setStatusCallback(headsetStatusCallback);
        statusReceiver.register(CommonLib.getInstance().getContext());
        if (bufferEnabled == null) bufferEnabled = new ConcurrentHashMap<>();
        if (userVolumes == null) userVolumes = new ConcurrentHashMap<>();
        timeStamp = 0L;

        // A new handler on each init replaces the one that release cleared.
        handler = new Handler(CommonLib.getInstance().getBackLooper());
    }

    /**
     * Stops playback and recording and releases the buffer and receiver, but keeps the player and
     * recorder objects for the next init.
     */
    public void release() {
        stopPlay();
        if (recorder != null) {
            recorder.stop();
        }
        if (jitterBuffer != null) {
            jitterBuffer.release();
        }
        if (statusReceiver != null) {
            statusReceiver.unRegister();
        }
        if (bufferEnabled != null) bufferEnabled.clear();
        if (userVolumes != null) userVolumes.clear();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Does nothing before init, since the flag map does not exist yet.
     */
    public void enableBuffer(String userId) {
        if (bufferEnabled != null) {
            bufferEnabled.put(userId, true);
            if (jitterBuffer != null) jitterBuffer.addBuffer(userId);
        }
    }

    /**
     * The false entry is kept, so pushData will not re-enable this sender and each pull closes its
     * decoder again.
     */
    public void disableBuffer(String userId) {
        if (bufferEnabled != null) {
            bufferEnabled.put(userId, false);
        }
        if (jitterBuffer != null) {
            jitterBuffer.removeBuffer(userId);
        }
    }

    public void startPlay() {
        MLog.d("startPlay");
        playing = true;
        if (param != null && param.getJniPlayRecordFlag())
            CodecManager.getInstance().enableEcho(true);
        if (player != null) player.start();
    }

    public void stopPlay() {
        MLog.d("stopPlay");
        playing = false;
        if (param != null && param.getJniPlayRecordFlag())
            CodecManager.getInstance().enableEcho(false);
        if (player != null) player.stop();
    }

    public boolean isPlaying() {
        MLog.i("playFlag  : " + playing);
        return playing;
    }

    /**
     * Forgets all flags, so the next packet from any sender, including a disabled one, enables it
     * again through pushData.
     */
    public void clearBuffers() {
        if (bufferEnabled != null) bufferEnabled.clear();
    }

    /**
     * Packets are dropped before init or while not playing; an unknown sender is enabled on its
     * first packet, and a disabled one is dropped.
     */
    public void pushData(ByteAudioData msg) {
        if (bufferEnabled == null || !playing) return;
        if (bufferEnabled.get(msg.getContext()) == null) {
            //Voip数据来时先默认开启
            enableBuffer(msg.getContext());
        }
        if (jitterBuffer == null) return;
        Boolean enabled = bufferEnabled.get(msg.getContext());
        if (enabled != null && enabled) jitterBuffer.addData(msg);
    }

    public void setDataCallback(AudioDataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    /**
     * Closes the decoder and buffer of each sender flagged false; only flags are read, so it
     * repeats on every pull.
     */
    private void releaseInactiveDecoders() {
        String userId;
        for (Map.Entry<String, Boolean> entry : bufferEnabled.entrySet()) {
            if (!entry.getValue()) {
                userId = entry.getKey();
                CodecManager.getInstance().closeDecodeHandler(userId);
                jitterBuffer.removeBuffer(userId);
            }
        }
    }

    /**
     * With Bluetooth A2DP on it starts SCO in a mode picked by stream type; otherwise it sets a
     * mode and uses the speaker unless a wired headset is in.
     */
    private void applyAudioMode() {
        MLog.i("--------------setMode-------------");
        AudioManager audioManager = (AudioManager) CommonLib.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.isBluetoothA2dpOn()) {
            MLog.i("voice manager, bluetooth is connected");
            if (param.streamType == AudioManager.STREAM_MUSIC) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        } else {
            MLog.i("voice manager, bluetooth is not  connected,  WiredHeadsetOn : " + audioManager.isWiredHeadsetOn());
            if (param.streamType == AudioManager.STREAM_MUSIC) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }

            audioManager.setSpeakerphoneOn(!audioManager.isWiredHeadsetOn());
        }
        MLog.i("cur audio mode :" + audioManager.getMode());

        // A wired headset turns echo handling off; without one it is turned on, and the capture
        // path follows headsetPlugged.
        if (audioManager.isWiredHeadsetOn()) {
            MLog.i("耳机插拔状态： 插入");
            headsetPlugged = true;
            CodecManager.getInstance().enableEcho(false);
        } else {
            MLog.i("耳机插拔状态： 拔出");
            headsetPlugged = false;
            CodecManager.getInstance().enableEcho(true);
        }
    }

    /**
     * Only the mode is reset; SCO and the speakerphone setting are left as they are.
     */
    private void revertAudioMode() {
        MLog.i("--------------revertMode-------------");
        AudioManager audioManager = (AudioManager) CommonLib.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Scales the samples in place; a null or empty key, or a user with no stored volume, leaves
     * them unchanged.
     */
    private void applyUserVolume(String context, short[] pcmData) {
        if (!TextUtils.isEmpty(context) && userVolumes != null && userVolumes.containsKey(context)) {
            AudioDataUtils.adjustVolume(pcmData, pcmData, userVolumes.get(context));
        }
    }

    /**
     * 增加或者更新用户的音量。
     * @param context 用户标识
     * @param volume 浮点型音量值(0F~1F)
     */
    public void setUserVolume(String context, float volume) {
        // A null or empty key is logged and ignored.
        if (TextUtils.isEmpty(context)) {
            MLog.i("adjustUserVolume userId : " + context);
            return;
        }
        // Clamped to 0..1, e.g. 1.5 becomes 1 and -0.2 becomes 0.
        if (volume > 1) {
            volume = 1;
        } else if (volume < 0) {
            volume = 0;
        }
        if (userVolumes != null) {
            userVolumes.put(context, volume);
        }
        // The listener receives the clamped value, under the same lock setVolumeSizeCallback
        // takes.
        synchronized (this) {
            if (volumeSizeCallback != null) {
                volumeSizeCallback.onVolumeLevel(context, volume);
            }
        }
    }

    public void setVolumeSizeCallback(VolumeSizeCallback callback) {
        synchronized (this) {
            this.volumeSizeCallback = callback;
        }
    }
}
