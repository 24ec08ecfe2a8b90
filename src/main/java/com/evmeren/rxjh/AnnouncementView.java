/*
 * Builds the announcement screen and schedules leaving it. On displays whose shorter side is at
 * most 480 px, MSG_LEAVE_SPLASH is sent at once. Otherwise a background thread sends it after 2000
 * ms. Callers take the view through getView() and free it with destroy().
 */
package com.evmeren.rxjh;

import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;

import com.altaren.yulgang.R;

public class AnnouncementView {
	MainActivity mContext;
	View mView;
	
	public AnnouncementView(MainActivity ctx) {
		mContext = ctx;
		LayoutInflater infla = LayoutInflater.from(mContext);
		mView = infla.inflate(R.layout.announcement, null);
		mView.setKeepScreenOn(true);
		
		Display dis = mContext.getWindowManager().getDefaultDisplay();
		int width = dis.getWidth();
		int height = dis.getHeight();
		// On an 800x480 display the shorter side is 480, so the message goes out immediately and
		// no thread is started.
		if ((width < height ? width : height) <= 480) {
			MainActivity.sHandlerMain.sendEmptyMessage(MainActivity.MSG_LEAVE_SPLASH);
			return;
		}
		
		Log.i(GameView.TAG, "after 2500ms,leave announcement view.");
		// Sleeping on a separate thread keeps the UI thread free; the message still reaches the
		// main handler.
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(2000);
				} catch(Exception ex) {}
				MainActivity.sHandlerMain.sendEmptyMessage(MainActivity.MSG_LEAVE_SPLASH);
			}
		}).start();
	}
	
	protected View getView() {
		return mView;
	}
	
	public void destroy() {
		if (null != mView) {
			mView.destroyDrawingCache();
			mView = null;
		}
	}
}
