/*
 * Reports a finished store purchase to a server by posting order, receipt, device and login
 * fields, then tells the shared store listener the outcome and finishes the calling activity. Each
 * call adds one to the shared attempt counter TalsaRen.time. Every failure (a URL, I/O or
 * file-not-found exception, a "null" body, a nonzero code or an unparsable reply) sets
 * TalsaRen.IAP_FAILED to 2. While the counter is below 5, a failure calls the method again with
 * the same arguments. The context must be an Activity, because each final outcome casts it in
 * order to finish it.
 */
package com.iap.tstore;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class TalsaRenTstoreFinish {
	
	private static String TAG = "TalsaRenTstoreFinish";	
	public static void LMTsotreFinsh(final Context context,final String appid,final String tId,final String item,final double charge_amount,final String serverId,final String pay_ext,final String txid,final String receipt) {
		
		// Counts this attempt. When the counter starts at 0, calls one to five raise it to 1
		// through 5. After the fifth call fails, the check time < 5 is false and the method gives
		// up, so at most five requests go out.
		TalsaRen.time = TalsaRen.time + 1;
		Bundle params = new Bundle();
		params.putString("appid", appid);
		params.putString("tId", tId);
		params.putString("item", item);	
		params.putString("product_id", TalsaRen.GAME_ID);
	    params.putDouble("pay_amount", charge_amount);	
	    params.putString("server_id", serverId);	
		params.putString("pay_ext", pay_ext);	
		params.putString("orderId", txid);
		params.putString("signdata",receipt);
		
	    // Prefers the shared UUID and falls back to the device MAC address from the utility class
	    // when it is null.
	    if(TalsaRen.UUID != null){
        	params.putString("udid", TalsaRen.UUID);
        }else{
        	params.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
        }
	    // Login user id and token come from shared static fields, so the login step must have
	    // filled them before this call.
	    params.putString("udid2",TalsaRen.LMGooggleID);
	    params.putString("user_id", TalsaRen.LOGIN_AUTH_USERID);
	    params.putString("token",TalsaRen.LOGIN_AUTH_TOKEN);
	    params.putString("union_id",TalsaRen.UNION_ID);
	    params.putString("child_union_id",TalsaRen.UNION_SUB_ID);
	    // Once any attempt has failed, IAP_FAILED is 2, so every later request, including retries,
	    // sends the marker IAP_FAILED in place of the game code.
	    if(TalsaRen.IAP_FAILED == 2)
	    {
	     params.putString("game_code","IAP_FAILED");
	    }
	    else
	    {
	     params.putString("game_code",TalsaRen.GAMECODE);
	    }
	    // Fixed client version, channel id, platform, os and flag fields, the same on every
	    // request.
	    params.putString("v", "Android3.1.7");
	    params.putString("cid", "21");
	    params.putString("service_user_id", TalsaRenAdstrack.kakao_user_id);	
	    params.putString("platform", "Tstore");
	    params.putString("os", "android");
		params.putString("is_kakao", "1");
		
		// The callbacks choose between a retry and a final outcome. Each give-up branch reports to
		// the store listener, resets the counter to 0, stops the progress dialog and finishes the
		// activity.
		TalsaRen.asyncRequestWithoutTicket(TalsaRen.Tstore_CALLBACK_URL, params,
				"POST",new TalsaRen.IRequestWithoutTicketListener(){

					@Override
					public void onMalformedURLException(
							MalformedURLException e) {
						
						TalsaRen.IAP_FAILED = 2;
						// Retrying recurses with identical arguments; the counter, already raised
						// by this attempt, is what ends the chain.
						if(TalsaRen.time < 5)
						{
							LMTsotreFinsh(context, appid, tId, item, charge_amount, serverId, pay_ext, txid, receipt);
						}
						else
						{
							// Exception give-ups also show the exception text in a toast and
							// report code 1 with the exception name and message.
							TalsaRenMyToast.showMessage(context,e.toString());
							TalsaRen.tstoreListenter.onComplete(1, "MalformedURLException"+e.getMessage());
					    	TalsaRen.time = 0;
					    	TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
					    	((Activity) context).finish();
						}
						
						
					}

					@Override
					public void onIOException(IOException e) {TalsaRen.IAP_FAILED = 2;
					if(TalsaRen.time < 5)
					{
						LMTsotreFinsh(context, appid, tId, item, charge_amount, serverId, pay_ext, txid, receipt);
					}
					else
					{
						TalsaRenMyToast.showMessage(context,e.toString());
						TalsaRen.tstoreListenter.onComplete(1, "IOException"+e.getMessage());
				    	TalsaRen.time = 0;
				    	TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
				    	((Activity) context).finish();
					}
						
						
					}

					@Override
					public void onFileNotFoundException(
							FileNotFoundException e) {
						TalsaRen.IAP_FAILED = 2;
						if(TalsaRen.time < 5)
						{
							LMTsotreFinsh(context, appid, tId, item, charge_amount, serverId, pay_ext, txid, receipt);
						}
						else
						{
							TalsaRenMyToast.showMessage(context,e.toString());
							TalsaRen.tstoreListenter.onComplete(1, "FileNotFoundException"+e.getMessage());
					    	TalsaRen.time = 0;
					    	TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
					    	((Activity) context).finish();
						}
						
						
					}

					@Override
					public void onComplete(String response) {
						TalsaRenLogUtil.i(TAG, "Tstore.resp:" + response);
						// A literal "null" body counts as a failure, and its final report is code
						// -1.
						if(response.equals("null"))
						{
							TalsaRen.IAP_FAILED = 2;
							if(TalsaRen.time < 5)
							{
								LMTsotreFinsh(context, appid, tId, item, charge_amount, serverId, pay_ext, txid, receipt);
							}
							else
							{
							 TalsaRen.tstoreListenter.onComplete(-1, "支付失败=");
							 TalsaRen.time = 0;
							 TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
							 ((Activity) context).finish();
							}
							
							
						}
						else
						{
							
						  try{	
							// The reply must hold an integer code and a string message. A missing
							// key or a non-JSON body throws, and the catch below then retries like
							// any other failure.
							JSONObject responseJson = new JSONObject(response);
				               //获得响应对象
				               int code=responseJson.getInt("code");
				               String message=responseJson.getString("message");				               
				               TalsaRenLogUtil.i(TAG, "Tstore--pay--code:" + code);
				               TalsaRenLogUtil.i(TAG, "Tstore--pay--msg:" + message);				               
				               // Only code 0 counts as success: the listener gets 0, the dialog
				               // stops and the activity finishes.
				               if(code == 0)
				               {
				            	TalsaRen.tstoreListenter.onComplete(0, "支付成功");   
				            	TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
				            	((Activity) context).finish();
				               }
				               else
				               {
				            	TalsaRen.IAP_FAILED = 2;
								if(TalsaRen.time < 5)
								{
									LMTsotreFinsh(context, appid, tId, item, charge_amount, serverId, pay_ext, txid, receipt);
								}
								else
								{
								// A final nonzero reply reports -1 with the server's code and
								// message appended to the text.
								TalsaRen.tstoreListenter.onComplete(-1, "支付失败--code="+code+"--message="+message);
								TalsaRen.time = 0;
								TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
								((Activity) context).finish();
								}
								
				               }  
						 }catch(Exception e)
						 {
							TalsaRen.IAP_FAILED = 2;
							if(TalsaRen.time < 5)
							{
								LMTsotreFinsh(context, appid, tId, item, charge_amount, serverId, pay_ext, txid, receipt);
							}
							else
							{
							 // A parse failure on the last attempt reports -1 with no detail from
							 // the exception.
							 TalsaRen.tstoreListenter.onComplete(-1, "支付失败");
							 TalsaRen.time = 0;
							 TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
							 ((Activity) context).finish();
							}
						   
						 }
						}
		
						
					}
		});
	}
  }
