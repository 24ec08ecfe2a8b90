/*
 * Opens a full-screen, landscape, fully transparent activity that reads a product id, server id
 * and extra payment data from its launching intent. It builds and logs a payment payload from
 * those values and the shared login and game fields. onActivityResult turns the result code it
 * receives into a call on the shared game shop listener. Tapping anywhere on the empty layout
 * closes the activity.
 */
package com.iap.kakaogameshop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenLogUtil;

public class TalsaRenKakaoPurchaseActivity extends Activity {
	
	/**
	 * Result codes that onActivityResult compares against resultCode; requestCode is only logged
	 * and never checked.
	 */
	private final static int PAYMENT_REQUEST_CODE_SUCCESS = 0x56;
	private final static int PAYMENT_REQUEST_CODE_FAIL    = 0x57;
	private static String TAG = "TalsaRenKakaoPurchaseActivity";
	/**
	 * Static, so every instance of this activity shares it; onCreate sets it before building the
	 * layout and clears it again before reading the intent.
	 */
	static boolean bCreated;
	LinearLayout layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		TalsaRenLogUtil.i(TAG, "TalsaRenKakaoPurchaseActivity oncreate");
		// When the flag is already set, this activity stays open with no content view, no
		// tap-to-close listener and no payload step.
		if (bCreated) {   
			return;    
		}    
		bCreated = true;
		
	    layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Alpha zero keeps the layout invisible while it still receives taps, so a touch anywhere
		// on it finishes the activity.
		layout.setAlpha(0.0f);
		setContentView(layout);
	    layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();				
			}
	    });
	    bCreated = false;
	    TalsaRenLogUtil.i(TAG, "new出来的透明的activity："+this);
	    TalsaRenLogUtil.i(TAG, "new出来的透明的activity_context："+this);
		// Any of the three extras may be null; string concatenation in the payload then writes the
		// text "null" for it.
		Intent extraIntent = getIntent();
		String productId = extraIntent.getStringExtra("productId");
		String pay_ext = extraIntent.getStringExtra("pay_ext");
		String serverId = extraIntent.getStringExtra("serverId");

		LMTeltaRixShop(this, productId, serverId,pay_ext,
				TalsaRen.gameShopListener);
	}
	
	
	/**
	 * Joins game id, user id, auth token, server id, pay_ext and game code with underscores and
	 * logs the result with the token replaced by ***. For example, the parts g1, u2, t3, s1, x and
	 * c give g1_u2_t3_s1_x_c, which is logged as g1_u2_***_s1_x_c. The phase comes from a shared
	 * static mode field and is only logged.
	 */
	private void LMTeltaRixShop(Context context, final String productId,
			final String serverId, final String pay_ext,TalsaRen.ITeltaRixShopListener gameShopListener) {
		
		String itemCode = productId;
		String developerPayload = TalsaRen.GAME_ID + "_"
				+ TalsaRen.LOGIN_AUTH_USERID + "_"
				+ TalsaRen.LOGIN_AUTH_TOKEN + "_"+serverId+"_"+pay_ext+"_"+TalsaRen.GAMECODE;
		// Same payload with the auth token masked, for logging only
		String loggedPayload = TalsaRen.GAME_ID + "_"
				+ TalsaRen.LOGIN_AUTH_USERID + "_"
				+ "***" + "_"+serverId+"_"+pay_ext+"_"+TalsaRen.GAMECODE;
		
		String phase=TalsaRenAdstrack.kakao_gameshop_mode;
		TalsaRenLogUtil.i(TAG, "payment info------");
		TalsaRenLogUtil.i(TAG, "itemCode="+itemCode);
		TalsaRenLogUtil.i(TAG, "developer_payload="+loggedPayload);
		TalsaRenLogUtil.i(TAG,"phase ="+phase);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TalsaRenLogUtil.i(TAG,"requestCode : " + requestCode + ", resultCode : "
				+ resultCode);
		// Success maps to listener code 0, the fail code to -1, and any other resultCode to -2.
		// The order token is only logged, and only when result data came back.
		if (resultCode == PAYMENT_REQUEST_CODE_SUCCESS) {
			TalsaRenLogUtil.i(TAG,"PAYMENT_SUCCESS");
			TalsaRen.gameShopListener.onComplete(0, "PAYMENT_SUCCESS");
			if (data != null) {
				TalsaRenLogUtil.i(TAG,"order_token : "+ data.getStringExtra("order_token"));
			}
		} else if (resultCode == PAYMENT_REQUEST_CODE_FAIL) {
			TalsaRenLogUtil.i(TAG,"PAYMENT_FAIL");
			TalsaRen.gameShopListener.onComplete(-1, "PAYMENT_FAIL");
			if (data != null) {
				TalsaRenLogUtil.i(TAG,"order_token : "+ data.getStringExtra("order_token"));
			}
		} else 
		{
			TalsaRenLogUtil.i(TAG,"PAYMENT_ERROR");
			TalsaRen.gameShopListener.onComplete(-2, "PAYMENT_ERROR");
		}
	}

}
