/*
 * Builds the splash view and decides in the constructor whether to play the packaged logo video.
 * Playback is skipped when the layout has no VideoView, or when the display's shorter side is 480
 * pixels or less. Otherwise playLongtuVideo hands the resource URI to the VideoView and registers
 * completion and error listeners. playLemonVideo plays a platform SDK video first and then makes
 * that same call. The owner attaches getView() and calls destroy() when the splash ends, which
 * stops playback and drops both view references.
 */
package com.evmeren.rxjh;

import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.VideoView;

import com.talsaren.android.TalsaRen;
import com.altaren.yulgang.R;

/**
 * Splash screen that plays the bundled logo video. Every path ends by posting MSG_LEAVE_SPLASH to
 * MainActivity.sHandlerMain, either at once or when playback completes or fails.
 */
public class SplashView {
	// ==============================================
	// 上下文对象
	// ==============================================
	MainActivity mContext;							
	View mView;												// 主View
	
	// ==============================================
	// 视频
	// ==============================================
	VideoView mVideoView;									// 视频播放
	
	/**
	 * 构造函数
	 * @param context
	 */
	public SplashView(MainActivity context) {
		mContext = context;
		// The view is inflated with no parent, so the caller must add the returned view to a
		// container itself.
		mView = LayoutInflater.from(context).inflate(R.layout.splash, null);
		mView.setKeepScreenOn(true);
		
		mVideoView = mView.findViewById(R.id.videoView);
		if (mVideoView == null) {
			// 如果为null，就不播放视频了（MSG_LEAVE_SPLASH：启动画面结束消息）
			MainActivity.sHandlerMain.sendEmptyMessage(MainActivity.MSG_LEAVE_SPLASH);
			return;
		}
		
		Display display = mContext.getWindowManager().getDefaultDisplay();
		int width, height;
        width = display.getWidth();
        height = display.getHeight();

        // Only the shorter side is tested, so the threshold gives the same result in portrait and
        // landscape: 720x1280 gives 720 and the video plays, while 480x800 gives 480 and playback
        // is skipped.
        width = width < height ? width : height;
        
        if (width <= 480) {
        	// 如果分辨率太小，就不播放视频了
        	MainActivity.sHandlerMain.sendEmptyMessage(MainActivity.MSG_LEAVE_SPLASH);
        	return;
        }
        
		playLongtuVideo();
	}
	
	/**
	 * 平台SDK的视频播放，播放结束后再播放开场视频
	 * @param activity
	 */
	private void playLemonVideo(MainActivity activity) {
		TalsaRen.lemonPlayVideo(activity, false, new TalsaRen.ILemonPlayVideoListener() {
			@Override
			public void onComplete(int code, String message) {
				Log.i(GameView.TAG, "lemonPlayVideo complete.");
				playLongtuVideo();
			}
		});
	}
	
	/**
	 * 播放开场视频
	 */
	private void playLongtuVideo() {
		// The URI is built from the package name and the raw resource ID, which is the form
		// VideoView accepts for media bundled in the APK.
		String uriPath = "android.resource://" + mContext.getPackageName() + "/" + R.raw.logo;
		Log.i(GameView.TAG, "Logo Path - " + uriPath);
		mVideoView.setVideoURI(Uri.parse(uriPath));
		mVideoView.start();
		
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.i(GameView.TAG, "mVideoView complete.");
				MainActivity.sHandlerMain.sendEmptyMessage(MainActivity.MSG_LEAVE_SPLASH);
			}
		});
		
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.i(GameView.TAG, "SplashView video player error. what=" + what);
				mVideoView.stopPlayback();
				
				MainActivity.sHandlerMain.sendEmptyMessage(MainActivity.MSG_LEAVE_SPLASH);
				// Returning true marks the error as handled, so the player does not also call the
				// completion listener and the leave message is posted only once.
				return true;
			}
		});
	}
	
	// ==============================================
	// 接口
	// ==============================================
	/**
	 * 获取View
	 */
	protected View getView() {
		return mView;
	}
	
	/**
	 * 销毁
	 */
	public void destroy() {
		// Both blocks are null-guarded and null the fields afterward, so a second call to destroy
		// does nothing.
		if (mVideoView != null) {
			mVideoView.stopPlayback();
			mVideoView.destroyDrawingCache();
			mVideoView = null;
		}
		
		if (mView != null) {
			mView.destroyDrawingCache();
			mView = null;
		}
	}
}
