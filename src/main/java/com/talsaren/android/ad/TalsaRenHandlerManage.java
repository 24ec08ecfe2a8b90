/*
 * Installs TalsaRen.TalsaRenHandler as a main-looper handler that routes SDK messages by what. 8
 * passes the Context in obj and TalsaRen.loginlistener to QuavoTo.quavoto.
 * LemonKakaoSignup.kakaoDialog dismisses the PopupWindow in obj. 12 calls TalsaRenWebview.funcJs
 * in the web view. Calling this again replaces the handler, and any other what is only logged.
 */
package com.talsaren.android.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.PopupWindow;

import com.quavoto.kakao.QuavoTo;
import com.quavoto.kakao.until.LemonKakaoSignup;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.webview.TalsaRenWebview;

/**
 * SDK 主线程消息：登录中心、关闭登录弹框、网页图片上传完成
 */
public class TalsaRenHandlerManage {
    private static final String TAG = "TalsaRenHandlerManage";

    public static void TalsaRen_HandlerManage(Context ctx) {
        TalsaRen.TalsaRenHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                TalsaRenLogUtil.i(TAG, "TalsaRenHandler what=" + msg.what);
                switch (msg.what) {
                    case 8:
                        // obj must be a Context, or the cast throws on the main thread.
                        QuavoTo.quavoto((Context) msg.obj, TalsaRen.loginlistener);
                        break;
                    case LemonKakaoSignup.kakaoDialog:
                        if (msg.obj != null)
                            ((PopupWindow) msg.obj).dismiss();
                        break;
                    case 12:
                        // Builds javascript:funcJs('imageLink','Image_name') from
                        // TalsaRenWebview's static fields, so they must be set before 12 is sent.
                        // The message itself carries no data.
                        if (TalsaRenWebview.mWebView != null)
                            TalsaRenWebview.mWebView.loadUrl("javascript:" + TalsaRenWebview.funcJs
                                    + "('" + TalsaRenWebview.imageLink + "','" + TalsaRenWebview.Image_name + "')");
                        break;
                }
            }
        };
    }
}
