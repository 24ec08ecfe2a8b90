/*
 * Shows one of two bundled videos full screen and reports the outcome to a TalsaRen listener.
 * onCreate runs addView, which sets up the window, reads the orientation extra and stores the
 * video URI in static fields, and then playLogo, which attaches the prepared, completion and error
 * listeners to the VideoView and starts it. playLogo depends on mURL and mVideoView being set by
 * addView first. Completion, error and a return after the activity was stopped each report a
 * result code and call finish.
 */
package com.talsaren.android.video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.util.UtiUtils;

/**
 * Plays a bundled intro video full screen. It reports the result through the TalsaRen listener
 * and then finishes.
 */
public class TalsaRenVideoViewActivity extends Activity {
	private static final String TAG = "TalsaRenVideoView";
	
	/**
	 * Intent extra key. When it is true or missing, the portrait 768 video is used; when it is
	 * false, the landscape 1024 video is used.
	 */
	public static String KEY_SCREEN_ORIENTATION = "key_screen_orientation";
	/**
	 * Fallback listener, used only when TalsaRen's static listener is null.
	 */
	public TalsaRen.ILemonPlayVideoListener ilemonPlayVideoListeners;
	
	private static Boolean bAnimationVertical = true;
	private static Boolean bScreenOrientationVertical = true;
	
	/**
	 * Static, so it is shared by every instance; addView writes it before playLogo reads it.
	 */
	private static String mURL;

	private static VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		addView();
		playLogo();
		super.onCreate(savedInstanceState);
	}

	private void addView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Full screen has to be set after the title is disabled
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The layout and the video view are looked up through TalsaRenRhelper by their string
		// names.
		setContentView(TalsaRenRhelper.getLayoutResIDByName(this, "com_talsaren_kakao_video"));
		mVideoView = findViewById(TalsaRenRhelper.getIdResIDByName(this, "com_kakao_video"));
		// Puts the video surface above the rest of the window.
		mVideoView.setZOrderOnTop(true);
		mVideoView.setClickable(false);
		mVideoView.setFocusable(true);
        
		Intent intent = getIntent();
		if (intent != null) {
			// A null intent leaves the flag at its previous value.
			bScreenOrientationVertical = intent.getBooleanExtra(KEY_SCREEN_ORIENTATION, true);
		}

		Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeigh = display.getHeight();
        Log.i(TAG, "screenWidth="+screenWidth+",screenHeigh="+screenHeigh);
        // For example, 1920x1080 gives false and 1080x1920 gives true; a square screen counts as
        // vertical.
        if (screenWidth > screenHeigh) {
            bAnimationVertical = false;
        }
        else {
            bAnimationVertical = true;
        }
		
		if (bScreenOrientationVertical) {
			mURL = "android.resource://" + getPackageName() + "/" + TalsaRenRhelper.getRawResIDByName(this, "com_lemon_video_768");
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
		}
		else {	
			mURL = "android.resource://" + getPackageName() + "/" + TalsaRenRhelper.getRawResIDByName(this, "com_lemon_video_1024");
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	
		}
		
	}
	private void playLogo(){
		Log.i(TAG, "videoviewLogo uri = " + mURL);
		mVideoView.setVideoURI(Uri.parse(mURL));
			// If no "voice" value is stored, the prepared callback is empty. If any value is
			// stored, the prepared callback mutes the player and starts it.
			if (UtiUtils.getString(TalsaRenVideoViewActivity.this,
					"voice", null) == null) {
				Log.i(TAG,
						UtiUtils.getString(
								TalsaRenVideoViewActivity.this,
								"voice",""));
				Log.i(TAG, "1111");
				mVideoView
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
							}
						});
			} else {
				Log.i(TAG,
						UtiUtils.getString(
								TalsaRenVideoViewActivity.this,
								"voice",null)
								+ ".......");
				Log.i(TAG, "2222");
				mVideoView
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								// Silences both channels before playback begins.
								mp.setVolume(0, 0);
								mp.start();
							}

						});
			}
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.i(TAG, "videoview--onComple");
				try {
					// The static listener is preferred. When it is null, the instance listener, if set,
					// is copied into it before reporting code 0, so later callbacks reach the same
					// listener.
					if (TalsaRen.ilemonPlayVideoListener != null) {
						Log.i(TAG,"不空");
						TalsaRen.ilemonPlayVideoListener.onComplete(0, "播放完成");
					}else if (ilemonPlayVideoListeners != null) {
						Log.i(TAG,"空了");
						TalsaRen.ilemonPlayVideoListener = ilemonPlayVideoListeners;
						ilemonPlayVideoListeners.onComplete(0, "播放完成");
					}
					// This is skipped if onComplete throws; the exception goes to
					// TalsaRenExceptionUtil instead.
					finish();
					
				} catch (Exception e) {
					TalsaRenExceptionUtil.handle(e);
				}
			}
		});
		
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.i(TAG, "videoview--onError--what=" + what + "--extra=" + extra);
                
                // Errors report -1, and only to the static listener, never to the instance
                // fallback.
                if (TalsaRen.ilemonPlayVideoListener != null)
                    TalsaRen.ilemonPlayVideoListener.onComplete(-1, "播放错误");
                finish();
				return false;
			}
		});
		// VideoView holds this request until the media is prepared.
		mVideoView.start();
	}
	       
	@Override
	public void onBackPressed() {
	}
	@Override
	protected void onStart() {
		super.onStart();
		Log.i("aaaaa", "onStart called.");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to a stopped activity does not resume the video. It reports code 0 exactly as
		// a normal completion would, then closes.
		try {
			if (TalsaRen.ilemonPlayVideoListener != null) {
				TalsaRen.ilemonPlayVideoListener.onComplete(0, "播放完成");
			}else if (ilemonPlayVideoListeners != null) {
				TalsaRen.ilemonPlayVideoListener = ilemonPlayVideoListeners;
				ilemonPlayVideoListeners.onComplete(0, "播放完成");
			}
			finish();
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
		}
		Log.i("aaaaa", "onRestart called.");
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("aaaaa", "onResume called.");
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i("aaaaa", "onPause called.");
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.i("aaaaa", "onStop called.");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("aaaaa", "onDestory called.");
	}   
}
