/*
 * Inflates the explain layout as a splash view that keeps the screen on, then tells the main
 * activity's handler to leave the splash. On screens whose shorter side is at most 480 pixels it
 * does so at once, otherwise after 2.5 seconds on a background thread.
 */
package com.evmeren.rxjh;

import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;

import com.altaren.yulgang.R;

public class ExplainView {
	/* 背景View*/
	View mView = null;
	MainActivity mContext = null;
	
	public ExplainView( MainActivity context ) {
		mContext = context;
		LayoutInflater inflater=LayoutInflater.from(context);
		mView = inflater.inflate(R.layout.explain, null);
        mView.setKeepScreenOn(true);
        
        Display display = mContext.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		
		// For an 800x480 display min is 480, so the message is sent immediately.
		int min = width < height ? width : height;
		
		//是否加载停留画面
		if( min <= 480 ) {
			//再回来
			MainActivity.sHandlerMain.sendEmptyMessage(MainActivity.MSG_LEAVE_SPLASH);	
		} else {
			new Thread(new Runnable(){
				public void run() {
					try {
						Thread.sleep(2500);
					} catch (Exception e) {}
					
					//再回来
					MainActivity.sHandlerMain.sendEmptyMessage(MainActivity.MSG_LEAVE_SPLASH);
				}	
			}).start();
		}
	}

	protected View getView( ) {
		return mView;
	}
	
	public void destroy( ){
		if( mView != null ) {
	        mView.destroyDrawingCache();
	        mView = null;
		}
	}
}
