/*
 * Shows a full-screen, landscape splash layout that contains a VideoView. A static handler keeps
 * only a weak reference to the activity. On MSG_RETURN_MAINVIEW it calls startMainActivity(),
 * which stops the video, drops the views and finishes the activity. When the display's shorter
 * side is 480 px or less, that message is posted straight from onCreate and no content view is
 * set.
 */
package com.evmeren.rxjh;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.altaren.yulgang.R;

import java.lang.ref.WeakReference;

public class DummyActivity extends Activity {
	public final static int MSG_RETURN_MAINVIEW = 0xFC0000;	
	/**
	 * Static, so the return message can be posted without a reference to the activity; it is
	 * reassigned in each onCreate.
	 */
	public static Handler sHandler;
	VideoView mVideoView;
	View mView;
	
	static class DummyHandler extends Handler {
		/**
		 * The weak reference lets a finished activity be collected while messages are still
		 * queued. handleMessage() ignores a message once the reference has been cleared.
		 */
		private WeakReference<DummyActivity> m_wref;
		
		public DummyHandler(DummyActivity act) {
			m_wref = new WeakReference<DummyActivity>(act);
		}
		
		@Override
		public void handleMessage(Message message) {
			DummyActivity activity = m_wref.get();
			if (activity == null) {
				return;
			}
			
			if (message.what == MSG_RETURN_MAINVIEW) {
				activity.startMainActivity();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		sHandler = new DummyHandler(this);
		
		/*设置全屏无标题风格*/
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		
		LayoutInflater infla = LayoutInflater.from(DummyActivity.this);
		mView = infla.inflate(R.layout.splash, null);
		mView.setKeepScreenOn(true);
		
		Display dis = getWindowManager().getDefaultDisplay();
		int width = dis.getWidth();
		int height = dis.getHeight();
		if ((width < height ? width : height) <= 480) {
			sHandler.sendEmptyMessage(MSG_RETURN_MAINVIEW);
			return;
		}

		mVideoView = mView.findViewById(R.id.videoView);
		setContentView(mView);
	}
	
	protected void startMainActivity() {
		// The null checks matter because on small screens mVideoView is never assigned.
		if (mVideoView != null) {
			mVideoView.stopPlayback();
			mVideoView.destroyDrawingCache();
			mVideoView = null;
		}
		
		if (null != mView) {
			mView.destroyDrawingCache();
			mView = null;
		}
		finish();
	}
}
