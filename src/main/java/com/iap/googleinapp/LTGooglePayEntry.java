/*
 * Runs one Google Play purchase from its start to server confirmation through a single shared
 * instance. google() checks the item and login, shows a progress dialog and hands the purchase to
 * GooglePlayPayUtils, whose listener results either end the flow or lead to
 * TalsaRenGooglePlayV3_ConsumeFinish. That method posts the purchase details to the game server,
 * reading them from public fields that the GooglePlayPayUtils object fills in. It retries on
 * network failure or server code 300, using the static TalsaRen.time counter. Results reach the
 * game through callbackGoogleListener on the main thread, and the saved pay_ext, serverId and
 * itemid preferences are removed on server replies, final network failures and store codes 101 to
 * 103 and 105.
 */
package com.iap.googleinapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.iap.TalsaRenADPurchase;
import com.iap.googleinapp.paymark.TalsaRenPurchasePayMark;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.galdeno.TalsaRenDBHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Single shared entry point that starts Google Play purchases, has them confirmed by the game
 * server and reports each outcome to TalsaRen.googleplayv3Listener.
 */
public class LTGooglePayEntry {
	private static String TAG = "googleplayutils";
	/**
	 * Bound to the main looper, so callbacks posted through it run on the UI thread whichever
	 * thread the store or network result arrives on.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	private static LTGooglePayEntry instance = null;
	/**
	 * Shared purchase helper whose public fields (itemids, pay_amounts, pay_currency, OrderId,
	 * token and others) are read after a store result to build both the AppsFlyer event and the
	 * server request.
	 */
	private GooglePlayPayUtils mGooglePlayPayUtils;

	/**
	 * Creates the instance lazily; the second null check inside the lock stops two threads that
	 * both saw null from each creating one.
	 */
	public static LTGooglePayEntry getInstance() {
		if (instance == null) {
			synchronized (LTGooglePayEntry.class) {
				if (instance == null) {
					instance = new LTGooglePayEntry();
				}
			}
		}
		return instance;
	}

	/**
	 * Creates and initialises the helper only on the first call, and later calls keep the existing
	 * one; the boolean passed is true only when TalsaRenAdstrack.LemonLogMode equals 1.
	 */
	public void LTGooglePayEntryInit(Context context) {

		if (mGooglePlayPayUtils == null) {
			mGooglePlayPayUtils = new GooglePlayPayUtils();
			mGooglePlayPayUtils.init_googlePay(context, TalsaRenAdstrack.LemonLogMode == 1);
		}

	}

	/**
	 * Deletes one key from the private "GooglePayUtils" preferences; commit() writes the change
	 * before returning.
	 */
	public void uitlsremove(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(
				"GooglePayUtils", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(key);
		editor.commit();
	}

	public void google(final Activity context, final String itemid, final String pay_ext, final String serverId) {
        // A null or empty item id is reported to the listener as code 104 before any dialog is
        // shown, so there is nothing to close.
        if (itemid == null || itemid.length() <=0){
            TalsaRenLogUtil.i(TAG, " google itemid == null");
            LTGooglePayEntry.getInstance().callbackGoogleListener(104,"");
            return;
        }

        // Without a logged-in user id the purchase stops with only a toast, and the listener is
        // not called.
        if (TalsaRen.LOGIN_AUTH_USERID == null || TalsaRen.LOGIN_AUTH_USERID.equals("")) {
            TalsaRenMyToast.showMessage(context,"pay uid null");
            return;
        }
        // The dialog opened here is closed by whichever result branch settles the purchase.
        TalsaRenProgressDialogUtil.getInstance().startProgressDialog(context);
		// A helper created here skips the init_googlePay call that LTGooglePayEntryInit makes.
		if (mGooglePlayPayUtils == null) {
			mGooglePlayPayUtils = new GooglePlayPayUtils();
		}

            mGooglePlayPayUtils.googlepay(context, TalsaRen.LOGIN_AUTH_USERID, itemid, pay_ext, serverId, new GooglePlayPayUtils.GooglePayListener() {
				@Override
				public void onComplete(int code, String msg) {
					TalsaRenLogUtil.i(TAG, "code ：" + code + " msg : " + msg);
					// Code 0 means the store purchase succeeded: it is recorded with AppsFlyer and
					// then confirmed with the server, using the payload kept on the helper.
					if (code == 0) {
						TalsaRenADPurchase.adPurchase(context, mGooglePlayPayUtils.itemids, mGooglePlayPayUtils.pay_currency, mGooglePlayPayUtils.pay_amounts, 0,"google");
						TalsaRenGooglePlayV3_ConsumeFinish(context, mGooglePlayPayUtils.DeveloperPayload);
					} else if (code == 2) {
						TalsaRenPurchasePayMark purchasePayMark = new TalsaRenPurchasePayMark();
						purchasePayMark.talsarenPurchasePayMark(mGooglePlayPayUtils.mPayexts, serverId, mGooglePlayPayUtils.itemids, TalsaRen.GOOGLEIAPCID, null);
						TalsaRenLogUtil.i(TAG, "paymake:" + code + " msg : " + msg);

					} else if (code == 101
							|| code == 102
							|| code == 103
							|| code == 105
							) {
						// Store errors 101, 102, 103 and 105 drop the three saved purchase keys
						// before reporting, and the log that follows reads them back after
						// removal.
						uitlsremove(context, "pay_ext");
						uitlsremove(context, "serverId");
						uitlsremove(context, "itemid");
						TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
						TalsaRenLogUtil.i(TAG, "TalsaRenCode pay_ext:" + GoogleUtils.getString(context, "pay_ext") + "...serverId:"
								+ GoogleUtils.getString(context, "serverId"));
						LTGooglePayEntry.getInstance().callbackGoogleListener(
								code, msg);
					} else if (code == 104
							|| code == 106
							|| code == 107
							) {
                        // Codes 104, 106 and 107 keep the saved keys, show a Korean retry message
                        // and forward the code unchanged; any code not listed in this method is
                        // ignored.
                        TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                        TalsaRenMyToast.showMessage(context,"상품 결제 실패,다시 구매 시도해주세요");
						LTGooglePayEntry.getInstance().callbackGoogleListener(
								code, msg);
					}

				}

				// Second result path, which supplies the payload directly. Only code 0 is handled,
				// and it also writes a purchase log through TalsaRen.instaceManage before server
				// confirmation.
				@Override
				public void onComplete_pay(int code, String msg,
						String DeveloperPayload) {
					TalsaRenLogUtil.i(TAG, "code ：" + code + " msg : " + msg);
					if (code == 0) {
						TalsaRenADPurchase.adPurchase(context, mGooglePlayPayUtils.itemids, mGooglePlayPayUtils.pay_currency, mGooglePlayPayUtils.pay_amounts, 0,"google");
						TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
						TalsaRen.instaceManage.TalsaRenPurchaseLogManage(context, DeveloperPayload, mGooglePlayPayUtils.pay_amounts, mGooglePlayPayUtils.pay_currency, mGooglePlayPayUtils.mServerids, mGooglePlayPayUtils.itemids, mGooglePlayPayUtils.packagename, mGooglePlayPayUtils.OrderId, mGooglePlayPayUtils.token);
						TalsaRenGooglePlayV3_ConsumeFinish(context, DeveloperPayload);
					}
				}
			});
	}
    /**
     * Filled from the local account table only when no user id is logged in, and then used for the
     * uid and sign parameters.
     */
    public static TalsaRenDBHelper db;

    static String db_nick;
    static String db_name;
    static String db_pwd;
    static String db_type;
    static String db_userid;

	/**
	 * Sends the purchase to the game server. TalsaRen.time counts attempts: each call adds 1, and
	 * a network exception or code 300 retries while time < 5. Starting from 0, the fifth call sets
	 * time to 5, and its failure is final and resets time to 0.
	 */
	private void TalsaRenGooglePlayV3_ConsumeFinish(final Context context,
													 final String DeveloperPayload) {
		// 向cp后台发送数据
		TalsaRenLogUtil.i(TAG, "Consumption successful. Provisioning.");
		TalsaRen.time++;
		final Bundle bundle = new Bundle();
        // With no logged-in user, the last row of the account cursor supplies uid and sign,
        // because the inner loop walks every row on its first pass. If the cursor has no rows, the
        // static fields keep their earlier values, which are null on first use.
        if (TalsaRen.LOGIN_AUTH_USERID == null || TalsaRen.LOGIN_AUTH_USERID.equals("")) {
            db = TalsaRenDBHelper.getInsatnce(context);
            Cursor c_db = db.select_lemonaccountTwice_Cursor();
            for (int i = 0; i < c_db.getCount(); i++) {
                while (c_db.moveToNext() && c_db != null) {
                    int type = c_db.getColumnIndex("type");
                    int nick = c_db.getColumnIndex("nick");
                    int account = c_db.getColumnIndex("account");
                    int pwd = c_db.getColumnIndex("pwd");
                    int userid = c_db.getColumnIndex("user_id");
                    db_type = c_db.getString(type);
                    db_nick = c_db.getString(nick);
                    db_name = c_db.getString(account);
                    db_pwd = c_db.getString(pwd);
                    db_userid = c_db.getString(userid);
                }
            }
            c_db.close();
            bundle.putString("uid", db_userid);
            bundle.putString("sign", db_pwd);
        }else	{
            bundle.putString("uid", TalsaRen.LOGIN_AUTH_USERID);
            bundle.putString("sign", TalsaRen.LOGIN_AUTH_TOKEN);

        }
		bundle.putString("product_id", TalsaRen.GAME_ID);
		bundle.putString("union_id", TalsaRen.UNION_ID);
		bundle.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		bundle.putString("v", "Android3.1.7");
		bundle.putString("pay_ext", DeveloperPayload);
		// The Consume flag is added only when the helper's Consume field is 1, and in that case
		// the server reply also shows a Korean notice that the pending payment finished.
		if (mGooglePlayPayUtils.Consume == 1) {
			bundle.putString("Consume", "IAP_Consume");
		}
        // Once a failure path has set IAP_FAILED to 2, requests send "IAP_FAILED" as game_code for
        // as long as it stays 2, instead of TalsaRen.GAMECODE.
        if (TalsaRen.IAP_FAILED == 2){
            bundle.putString("game_code", "IAP_FAILED");
        }else {
            bundle.putString("game_code", TalsaRen.GAMECODE);
        }
		// udid falls back to the device MAC address from TalsaRenUtil when no UUID is set.
		if (TalsaRen.UUID != null) {
			bundle.putString("udid", TalsaRen.UUID);
		} else {
			bundle.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
		}
		bundle.putString("udid2", TalsaRen.LMGooggleID);
		bundle.putString("cid", "13");
		bundle.putString("pay_amount", mGooglePlayPayUtils.pay_amounts);
		bundle.putString("pay_currency", mGooglePlayPayUtils.pay_currency);
		bundle.putString("server_id", mGooglePlayPayUtils.mServerids);
		bundle.putString("item", mGooglePlayPayUtils.itemids);
		bundle.putString("package_name", mGooglePlayPayUtils.packagename);
		bundle.putString("orderId", mGooglePlayPayUtils.OrderId);
		bundle.putString("token", mGooglePlayPayUtils.token);
		bundle.putString("service_user_id", TalsaRenAdstrack.kakao_user_id);
		bundle.putString("platform", "google");
		bundle.putString("os", "android");
		bundle.putString("is_kakao", "1");
		TalsaRenLogUtil.i(TAG, " TalsaRenGooglePlayV3_ConsumeFinish parameters:"
				+ bundle.keySet().toString());
		try {
			// Each exception callback below follows one rule: mark IAP_FAILED and resend while
			// time < 5. Otherwise it gives up, reporting code 1 to the listener, clearing the
			// saved keys, logging an AppsFlyer "purchaseerror" event with the order id and
			// resetting time. For example, after the first send time is 1, so a failure resends.
			TalsaRen.asyncRequest(TalsaRen.GOOGLEPLAYV3_CALLBACK_URL, bundle,
					"POST", new TalsaRen.IRequestListener() {

						@Override
						public void onMalformedURLException(
								MalformedURLException e) {
							// The flag is set before the retry, so the resent request already
							// carries game_code "IAP_FAILED".
							TalsaRen.IAP_FAILED = 2;
							if (TalsaRen.time < 5) {
								TalsaRenGooglePlayV3_ConsumeFinish(context, DeveloperPayload);
							} else
							{
								TalsaRenMyToast.showMessage(context,e.toString());
								LTGooglePayEntry.getInstance().callbackGoogleListener(
										1, "MalformedURLException" + e.getMessage());
								uitlsremove(context, "pay_ext");
								uitlsremove(context, "serverId");
								uitlsremove(context, "itemid");
								Map<String, Object> eventValue = new HashMap<String, Object>();
								eventValue.put("purchase", e.toString());
								eventValue.put("userid", TalsaRen.LOGIN_AUTH_USERID);
								eventValue.put("orderId", mGooglePlayPayUtils.OrderId);
								TalsaRen.AfEvent(context, "purchaseerror", eventValue);
								TalsaRen.time = 0;
								TalsaRenProgressDialogUtil.getInstance()
										.stopProgressDialog();
							}
							e.printStackTrace();
						}

						@Override
						public void onIOException(IOException e) {
							TalsaRen.IAP_FAILED = 2;
							if (TalsaRen.time < 5) {
								TalsaRenGooglePlayV3_ConsumeFinish(context, DeveloperPayload);
							} else {
								TalsaRenMyToast.showMessage(context,e.toString());
								uitlsremove(context, "pay_ext");
								uitlsremove(context, "serverId");
								uitlsremove(context, "itemid");
								LTGooglePayEntry.getInstance().callbackGoogleListener(
										1, "IOException" + e.getMessage());
								Map<String, Object> eventValue = new HashMap<String, Object>();
								eventValue.put("purchase", e.toString());
								eventValue.put("userid", TalsaRen.LOGIN_AUTH_USERID);
								eventValue.put("orderId", mGooglePlayPayUtils.OrderId);
								TalsaRen.AfEvent(context, "purchaseerror", eventValue);
								TalsaRen.time = 0;
								TalsaRenProgressDialogUtil.getInstance()
										.stopProgressDialog();
							}
							e.printStackTrace();
						}

						@Override
						public void onFileNotFoundException(
								FileNotFoundException e) {
							TalsaRen.IAP_FAILED = 2;
							if (TalsaRen.time < 5) {
								TalsaRenGooglePlayV3_ConsumeFinish(context, DeveloperPayload);
							} else {
								TalsaRenMyToast.showMessage(context,e.toString());
								uitlsremove(context, "pay_ext");
								uitlsremove(context, "serverId");
								uitlsremove(context, "itemid");
								LTGooglePayEntry.getInstance().callbackGoogleListener(
										1, "onFileNotFoundException" + e.getMessage());
								Map<String, Object> eventValue = new HashMap<String, Object>();
								eventValue.put("purchase", e.toString());
								eventValue.put("userid", TalsaRen.LOGIN_AUTH_USERID);
								eventValue.put("orderId", mGooglePlayPayUtils.OrderId);
								TalsaRen.AfEvent(context, "purchaseerror", eventValue);
								TalsaRen.time = 0;
								TalsaRenProgressDialogUtil.getInstance()
										.stopProgressDialog();
							}
							e.printStackTrace();
						}

						@Override
						public void onComplete(int code, String message,
								String data) {
							// Any server reply, whatever its code, closes the dialog and clears
							// the saved keys first, including a 300 that will be resent.
							TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
							try {
								uitlsremove(context, "pay_ext");
								uitlsremove(context, "serverId");
								uitlsremove(context, "itemid");
								TalsaRenLogUtil.i(TAG, "codessss:" + code);
								if (mGooglePlayPayUtils.Consume == 1) {
									TalsaRenMyToast.showMessage(context,"진행 중인 결제가 완료되었습니다.\n이어서 결제가 가능합니다.");
								}
								// Success resets the attempt counter, so the next purchase starts
								// counting again from 0.
								if (code == 0) {
									TalsaRen.time = 0;
									LTGooglePayEntry.getInstance()
											.callbackGoogleListener(
													0, "支付成功");
									TalsaRenProgressDialogUtil.getInstance()
											.stopProgressDialog();
								} else if (code == 104 || code == 105) {
									LTGooglePayEntry.getInstance()
											.callbackGoogleListener(
													1,"验证票据失败");
									TalsaRen.time = 0;
									TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();

								} else if (code == 300) {
									TalsaRen.IAP_FAILED = 2;
									if (TalsaRen.time < 5) {
										TalsaRenGooglePlayV3_ConsumeFinish(context, DeveloperPayload);
									} else {
										TalsaRenMyToast.showMessage(context,"code:" + code);
										LTGooglePayEntry.getInstance()
												.callbackGoogleListener(
														1, "300");
										Map<String, Object> eventValue = new HashMap<String, Object>();
										eventValue.put("purchase", "300");
										eventValue.put("userid", TalsaRen.LOGIN_AUTH_USERID);
										eventValue.put("orderId", mGooglePlayPayUtils.OrderId);
										TalsaRen.AfEvent(context, "purchaseerror", eventValue);
										TalsaRen.time = 0;
										TalsaRenProgressDialogUtil.getInstance()
												.stopProgressDialog();
									}
								} else {
									TalsaRen.time = 0;
									LTGooglePayEntry.getInstance()
											.callbackGoogleListener(
													code,"支付失败");
								}
							} catch (Exception e) {
								TalsaRenLogUtil.i(TAG, "google支付出现异常...3");
								TalsaRenExceptionUtil.handle(e);
								TalsaRenMyToast.showMessage(context,e.toString());
								LTGooglePayEntry.getInstance()
								.callbackGoogleListener(
										code, e.toString());
							}
						}
					});
		} catch (Exception e) {
			TalsaRenLogUtil.i(TAG, "google支付出现异常...4");
			TalsaRenExceptionUtil.handle(e);
			TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
		}

	}

	/**
	 * Logs the result, then posts the listener call to the main thread. If
	 * TalsaRen.googleplayv3Listener is null when the post runs, the result is dropped.
	 */
	public void callbackGoogleListener(final int code, final String msg) {
		TalsaRenLogUtil.f(TAG, " callbackGoogleListener code :" + code + " msg:"
				+ msg);
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (TalsaRen.googleplayv3Listener != null) {
					TalsaRen.googleplayv3Listener.onComplete(code, msg);
				}
			}
		});
	}

}
