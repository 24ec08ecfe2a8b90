/*
 * Activity base that calls the platform first on resume and pause but the TalsaRen SDK first on
 * destroy, and records the resumed activity.
 */
package com.quavoto.kakao.until;

import android.app.Activity;

import com.talsaren.android.TalsaRen;

/**
 * Forwards resume, pause and destroy to the TalsaRen SDK and ignores the callback results.
 */
public class BaseActivity extends Activity {
    /**
     * Static, so it holds the most recently resumed instance of any subclass; it is set after the
     * SDK resume call.
     */
    protected static Activity self;

    @Override
    protected void onResume() {
        super.onResume();
        TalsaRen.lemonSDKonResume(this, new TalsaRen.ILemonKakaoonstartListener() {
            @Override
            public void onComplete(int code, String message) {
            }
        });
        self = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        TalsaRen.lemonSDKonPause(this, new TalsaRen.ILemonKakaoonstartListener() {
            @Override
            public void onComplete(int code, String message) {
            }
        });
    }

    //activity destroy
    @Override
    protected void onDestroy() {
        TalsaRen.lemonSDKonDestory(this);
        super.onDestroy();
    }
    protected static void cancelWaitingDialog(){
    }
    protected static void showWaitingDialog(){
    }
}
