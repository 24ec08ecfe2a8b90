/*
 * Single entry point that the host app and the page bridges call to run the voice service. init
 * validates its arguments, stores the context in CommonLib, reads server defaults, picks one of
 * two VoiceService implementations by VoiceParam version and builds the voice file service;
 * initFlag then gates every later call. The forwarding methods pass calls to the chosen
 * implementation when initialised, and otherwise report status 1 through MessageDispatch instead
 * of throwing. configWebView exposes a JavaScript bridge object on a WebView, and release tears
 * down the service, the bridges and the file service so that init can run again.
 */
package com.quadatra.voice.lib;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.quadatra.voice.lib.bridge.WebViewBridge;
import com.quadatra.voice.lib.browser.BrowserManager;
import com.quadatra.voice.lib.config.ServerConfig;
import com.quadatra.voice.lib.impl.VoiceFileServiceImpl;
import com.quadatra.voice.lib.interfaces.VoiceFileService;
import com.quadatra.voice.lib.interfaces.VoiceService;
import com.quadatra.voice.lib.model.VoiceParam;
import com.quadatra.voice.lib.model.WebviewParam;
import com.quadatra.voice.lib.model.msg.base.BaseMessage;
import com.lib.commonlib.CommonLib;
import com.lib.commonlib.dispatch.MessageCallback;
import com.lib.commonlib.dispatch.MessageDispatch;
import com.lib.commonlib.utils.MLog;
import com.norletix.audio.interfaces.VolumeCallback;
import com.norletix.audio.interfaces.VolumeSizeCallback;

import java.util.Objects;

public class QuadaTraLib implements VoiceService {
    /**
     * volatile so a thread that sees a non-null instance in the unlocked check also sees the fully
     * constructed object.
     */
    private static volatile QuadaTraLib instance = null;
    private boolean initFlag = false;
    private VoiceParam mVoiceParam;
    private VoiceService mVoiceService;
    private BrowserManager browserManager;
    private VoiceJsInterfaces voiceJsInterfaces;
    private WebViewBridge voiceJsInterfacesV1;
    private VoiceFileService voiceFileService;

    private QuadaTraLib() {

    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops a thread that waited on the lock from building a second instance.
     */
    public static QuadaTraLib getInstance() {
        if (instance == null) {
            synchronized (QuadaTraLib.class) {
                if (instance == null) {
                    instance = new QuadaTraLib();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Context context, String appId, VoiceParam voiceParam) {
        // A second init is ignored while initialised, so a new appId or new params only take
        // effect after release.
        if (initFlag)
            return;
        if (context == null)
            throw new NullPointerException("applicationContext context is null");
        // The context and server defaults are set before appId is checked, so an empty appId
        // throws after both have already changed.
        CommonLib.getInstance().setContext(context);
        ServerConfig.readDefaults(context);
        if (TextUtils.isEmpty(appId))
            throw new NullPointerException("appId is null");
        MLog.i("voice service config");
        if (voiceParam == null) {
            mVoiceParam = VoiceParam.create().builder();
        } else {
            mVoiceParam = voiceParam;
        }
        // Version 1 selects the bridge implementation and version 2 the impl one; the two classes
        // share a simple name, hence the fully qualified names.
        switch (mVoiceParam.getVersion()) {
            case 1:
                mVoiceService = new com.quadatra.voice.lib.bridge.VoiceServiceImpl();
                break;
            case 2:
                mVoiceService = new com.quadatra.voice.lib.impl.VoiceServiceImpl();
                break;
            default:
                break;
        }
        mVoiceService.init(context, appId, mVoiceParam);
        voiceFileService = new VoiceFileServiceImpl(mVoiceParam);
        // Set only after every step above succeeds, so an exception leaves the library
        // uninitialised and init can be retried.
        initFlag = true;
    }

    @Override
    public void release() {
        if (initFlag) {
            mVoiceService.release();
            // Bridges exist only if configWebView ran; the v2 bridge unregisters its message
            // callback and the v1 bridge is detached.
            if (voiceJsInterfaces != null) {
                voiceJsInterfaces.release();
            }
            if (voiceJsInterfacesV1 != null) {
                voiceJsInterfacesV1.detach();
            }
            if (voiceFileService != null) {
                voiceFileService.stopVoiceRecord();
                voiceFileService.stopPlayVoice();
                // Recording and playback are stopped before the service is dropped; a later init
                // builds a new one.
                voiceFileService = null;
            }
            if (browserManager != null) {
                browserManager.quit();
            }
            // mVoiceService and mVoiceParam keep their objects, but every forwarding method checks
            // this flag first.
            initFlag = false;
        } else {
            // Status code 1 with this text goes to every callback added through
            // addMessageCallback; each guarded method below gives the same reply.
            MessageDispatch.getInstance().dispatchStatus(1, " voice service have not config");
        }
    }

    /**
     * Message callbacks go straight to MessageDispatch and need no init, so they can be registered
     * before init.
     */
    public void addMessageCallback(MessageCallback messageCallback) {
        MessageDispatch.getInstance().addMessageCallback(messageCallback);
    }

    public void removeMessageCallback(MessageCallback messageCallback) {
        MessageDispatch.getInstance().removeMessageCallback(messageCallback);
    }

    @Override
    public <Msg extends BaseMessage> void sendMessage(Msg message) {
        // Messages sent before init are not queued; the caller only gets status 1.
        if (initFlag) {
            mVoiceService.sendMessage(message);
        } else {
            MessageDispatch.getInstance().dispatchStatus(1, " voice service have not config");
        }
    }

    @Override
    public void startPush() {
        if (initFlag) {
            mVoiceService.startPush();
        } else {
            MessageDispatch.getInstance().dispatchStatus(1, " voice service have not config");
        }
    }

    @Override
    public void stopPush() {
        if (initFlag) {
            mVoiceService.stopPush();
        } else {
            MessageDispatch.getInstance().dispatchStatus(1, " voice service have not config");
        }
    }

    @Override
    public void startPull() {
        if (initFlag) {
            mVoiceService.startPull();
        } else {
            MessageDispatch.getInstance().dispatchStatus(1, " voice service have not config");
        }
    }

    @Override
    public void stopPull() {
        if (initFlag) {
            mVoiceService.stopPull();
        } else {
            MessageDispatch.getInstance().dispatchStatus(1, " voice service have not config");
        }
    }

    @Override
    public void startPull(String peerUserId) {
        if (initFlag) {
            mVoiceService.startPull(peerUserId);
        } else {
            MessageDispatch.getInstance().dispatchStatus(1, " voice service have not config");
        }
    }

    @Override
    public void stopPull(String peerUserId) {
        if (initFlag) {
            mVoiceService.stopPull(peerUserId);
        } else {
            MessageDispatch.getInstance().dispatchStatus(1, " voice service have not config");
        }
    }

    @Override
    public void setVolumeCallback(VolumeCallback volumeCallback) {
        if (initFlag) {
            mVoiceService.setVolumeCallback(volumeCallback);
        } else {
            MessageDispatch.getInstance().dispatchStatus(1, " voice service have not config");
        }
    }

    /**
     * Unlike the forwarding methods, this throws when not initialised, so the page bridge's record
     * and play calls get that exception.
     */
    public VoiceFileService getVoiceFileService() {
        if (!initFlag) {
            throw new RuntimeException("voice service have not config");
        }
        // Normally already set by init; recreated with the current VoiceParam if it is null.
        if (voiceFileService == null) {
            voiceFileService = new VoiceFileServiceImpl(mVoiceParam);
        }
        return voiceFileService;
    }


    /**
     * The context is checked before anything else, while a null webView and an API level below 19
     * both log the same message and return.
     */
    public void configWebView(Context applicationContext, WebView webView) {
        Objects.requireNonNull(applicationContext, "applicationContext context is null");
        CommonLib.getInstance().setContext(applicationContext);
        if (webView == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            MLog.i("cur api < 19, can not use");
            return;
        }
        // One bridge object is reused across calls and each call rebinds it to the given webView;
        // the page sees it as the global voiceLib.
        if (voiceJsInterfaces == null) {
            voiceJsInterfaces = new VoiceJsInterfaces();
        }
        webView.addJavascriptInterface(voiceJsInterfaces, "voiceLib");
        voiceJsInterfaces.config(webView, instance);
    }

    public void configWebView(Context applicationContext, WebviewParam webviewParam, WebView webView) {
        // Here the API level is checked before the context, so below API 19 a null context is not
        // rejected. A null param uses the builder defaults, whose version picks the bridge.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            MLog.i("cur api < 19, can not use");
            return;
        }
        Objects.requireNonNull(applicationContext, "applicationContext context is null");
        CommonLib.getInstance().setContext(applicationContext);
        if (webviewParam == null) {
            webviewParam = WebviewParam.create().builder();
        }
        switch (webviewParam.getVersion()) {
            // Version 1 exposes WebViewBridge as voiceLibV1; version 2 exposes VoiceJsInterfaces
            // as voiceLib, as the two-argument overload does. Other versions and a null webView
            // register nothing.
            case 1:
                if (webView == null) {
                    return;
                }
                if (voiceJsInterfacesV1 == null) {
                    voiceJsInterfacesV1 = new WebViewBridge();
                }
                webView.addJavascriptInterface(voiceJsInterfacesV1, "voiceLibV1");
                voiceJsInterfacesV1.attach(webView, instance);
                break;
            case 2:
                if (webView == null) {
                    return;
                }
                if (voiceJsInterfaces == null) {
                    voiceJsInterfaces = new VoiceJsInterfaces();
                }
                webView.addJavascriptInterface(voiceJsInterfaces, "voiceLib");
                voiceJsInterfaces.config(webView, instance);
                break;
            default:
                break;
        }
    }


    /**
     * Forwarded like the others; before init it is ignored with status 1.
     */
    @Override
    public void setVolumeSizeCallback(VolumeSizeCallback volumeSizeCallback) {
        if (initFlag) {
            mVoiceService.setVolumeSizeCallback(volumeSizeCallback);
        } else {
            MessageDispatch.getInstance().dispatchStatus(1, " voice service have not config");
        }
    }

    @Override
    public void adjustUserVolume(String peerUserId, float userVolume) {
        if (initFlag) {
            mVoiceService.adjustUserVolume(peerUserId, userVolume);
        } else {
            MessageDispatch.getInstance().dispatchStatus(1, " voice service have not config");
        }
    }
}
