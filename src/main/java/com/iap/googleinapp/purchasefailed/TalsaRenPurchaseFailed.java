/*
 * Reports a failed Google Play purchase to the server. LemonGamepurchasefailed builds a POST form
 * from static TalsaRen login and game fields, the caller's pay_ext and serverId, and the
 * Purchase's product, package, order ID and token. It then sends the form through
 * TalsaRen.asyncRequest to GOOGLEPLAYV3_CALLBACK_URL. The reply and request errors are only
 * logged, so the caller learns nothing of the outcome. The lazily created singleton holds no state
 * and is not needed to send a report.
 */
package com.iap.googleinapp.purchasefailed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenExceptionUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * 充值失败的消息记录
 *
 */
public class TalsaRenPurchaseFailed {

	/**
	 * TAG标签
	 */
	private static final String TAG = "TalsaRenPurchaseFailed";

	/**
	 * 单例实例
	 */
	public static TalsaRenPurchaseFailed purchaseFailedinsatance = null;

	public TalsaRenPurchaseFailed(Context context) {
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance; the context argument
	 * is not stored.
	 */
	public static synchronized TalsaRenPurchaseFailed getInsatnce(
			Context context) {
		if (purchaseFailedinsatance == null) {
			purchaseFailedinsatance = new TalsaRenPurchaseFailed(context);
		}
		return purchaseFailedinsatance;

	}

	/**
	 * 将充值失败的订单信息上报给服务器
	 *
	 * @param pay_ext
	 *            pay_ext
	 */
	public static void LemonGamepurchasefailed(final String pay_ext,
											   final String serverId, Purchase purchase, BillingResult result) {

		// 初始化的值：
		Bundle mParameter = new Bundle();
		// These values come from static TalsaRen state, so init and login must have set them;
		// unset fields are sent as null.
		mParameter.putString("udid2", TalsaRen.LMGooggleID);// GooglePlay的ID

		mParameter.putString("uid", TalsaRen.LOGIN_AUTH_USERID);// 用户ID
		mParameter.putString("product_id", TalsaRen.GAME_ID);// 游戏ID
		mParameter.putString("union_id", TalsaRen.UNION_ID);//主渠道号
		mParameter.putString("child_union_id", TalsaRen.UNION_SUB_ID);//子渠道号
		mParameter.putString("game_code", TalsaRen.GAMECODE);//GameCode
		// A fixed version string is sent whatever SDK build runs.
		mParameter.putString("v", "Android3.0.8");// 版本
		mParameter.putString("sign", TalsaRen.LOGIN_AUTH_TOKEN);//token值
		mParameter.putString("pay_ext", pay_ext);
		mParameter.putString("cid", "13");//平台渠道号，固定填写13

		mParameter.putString("server_id", serverId);
		// Only the first product is reported. An empty product list or a null purchase throws
		// here, before the try below, so the exception reaches the caller and nothing is sent.
		mParameter.putString("item", purchase.getProducts().get(0));
		mParameter.putString("package_name", purchase.getPackageName());// 包名

		mParameter.putString("orderId", purchase.getOrderId());//订单号(交易号)
		mParameter.putString("token", purchase.getPurchaseToken());// Token
		try {

			// This catch only covers exceptions thrown while issuing the call; the reply and I/O
			// errors arrive through the listener.
			TalsaRen
					.asyncRequest(TalsaRen.GOOGLEPLAYV3_CALLBACK_URL, mParameter,
							"POST",
							new TalsaRen.IRequestListener() {
								@Override
								public void onComplete(int code, String msg,
													   String html) {
									// Only the status code and message are logged; the html body
									// is ignored and no retry follows.
									try {
										Log.d(TAG, "code:" + code);
										Log.d(TAG, "msg:" + msg);

									} catch (Exception e) {
										TalsaRenExceptionUtil.handle(e);
									}

								}

								@Override
								public void onIOException(IOException ex) {
									// Network errors print a stack trace and the report is
									// dropped.
									ex.printStackTrace();
								}

								@Override
								public void onFileNotFoundException(
										FileNotFoundException ex) {
									ex.printStackTrace();
								}

								@Override
								public void onMalformedURLException(
										MalformedURLException ex) {
									ex.printStackTrace();
								}

							});

		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
		}
	}

}
