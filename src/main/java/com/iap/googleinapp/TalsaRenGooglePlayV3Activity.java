/*
 * Provides static entry points for a Google Play purchase. googles starts a progress dialog, then
 * passes the product ID, pay_ext and server ID to TalsaRenGoogleInAppPurchaseV3 together with the
 * shared TalsaRen.googleplayv3Listener. ongoogleResult forwards an activity result to that class's
 * static mHelper, and does nothing while mHelper is null.
 */
package com.iap.googleinapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.LinearLayout;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

/**
 * GooglePlay充值，主要是为了获取后台传递的参数，然后执行相应的操作
 *
 */
public class TalsaRenGooglePlayV3Activity {
	/**
	 * TAG 标签
	 */
	private static final String TAG = "LemonGameGooglePlayV3Activity";
	private static ProgressDialog googlemSpinner;
	LinearLayout layout;
	static boolean bCreated;
	static TalsaRenGooglePlayV3Activity ctx;
	/**
	 * GooglePlayID
	 *
	 * @param productId
	 *            后台传递过来的productId, 也就是商品ID
	 * @param serverId
	 *            后台传递过来的serverId,也就是服务器ID
	 */
	public static void googles(Context context , final String productId,
							   final String pay_ext, final String serverId) {
		// The dialog starts before the purchase call so progress shows while it runs; nothing in
		// this method stops it.
		TalsaRenProgressDialogUtil.getInstance()
				.startProgressDialog(context);
		TalsaRenGoogleInAppPurchaseV3.googleInAppPurchasev3(context ,
				productId, pay_ext, serverId,
				TalsaRen.googleplayv3Listener);


	}
	/**
	 * 将onActivityResult的结果交给IAB帮助类处理
	 *
	 * @param requestCode
	 *            请求码消息
	 * @param resultCode
	 *            结果码消息
	 * @param data
	 *            传递的数据
	 */
	public static void ongoogleResult(int requestCode, int resultCode ,
									  Intent data) {
		TalsaRenLogUtil.i("LemonGameGooglePlayV3Activity", "执行onActivityResult方法");
		try {
			if (TalsaRenGoogleInAppPurchaseV3.mHelper != null) {
				// Both branches only log, so the caller gets nothing back whether or not the
				// helper handled the result.
				if (!TalsaRenGoogleInAppPurchaseV3.mHelper
						.handleActivityResult(requestCode,
								resultCode, data)) {
					TalsaRenLogUtil.i("LemonGameGooglePlayV3Activity",
							"onActivityResult1");
				} else {
					Log.d("LemonGameGooglePlayV3Activity",
							"onActivityResult handled by IABUtil.");
					TalsaRenLogUtil.i("LemonGameGooglePlayV3Activity",
							"onActivityResult2");
				}
			}

		} catch (Exception e) {
			// Any exception from the helper is logged and passed to TalsaRenExceptionUtil instead
			// of escaping to the caller.
			if(TalsaRenGooglePlayV3Activity.ctx != null){
				TalsaRenLogUtil.i("LemonGameGooglePlayV3Activity",
						"TalsaRenGooglePlayV3Activity.this.finish");
			}
			TalsaRenLogUtil.i("LemonGameGooglePlayV3Activity",
					"onActivityResult3");
			TalsaRenExceptionUtil.handle(e);
		}
	}

}
