/*
 * Performs an automatic login from a locally stored account. It copies the last row of the account
 * cursor into static fields, or falls back to a default record when no type was read. Only when
 * the device is online and the stored type is "kakao" does it post the account id and token, with
 * an md5 signature, to the registration endpoint. A progress dialog starts before the request and
 * is stopped on each result path. On code 0 it publishes the server's user id and sign on
 * TalsaRen's login fields, writes the account to both local account tables, and passes muserinfo
 * to the listener as JSON.
 */
package com.quavoto;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenConnectionDetector;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.quavoto.util.TalsaRenLemonLanguageManage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游戏自动登录(可以直接进入游戏)
 */
public class TalsaRenLemonLoginCenterTwice {
	private final static String TAG = "TalsaRenLemonLoginCenterTwice";
	static ImageView EditTextImage;
	public static PopupWindow selectPopupWindow;
	private static RelativeLayout parent;
	/**
	 * These are filled from the stored account and read again inside the async callback. Because
	 * they are static, a second call before the first reply arrives overwrites the values that the
	 * first callback will use.
	 */
	static String person_type, person_nick,person_name,person_pwd,person_uuid,editText_userid;
	public static Dialog dialog;
	/**
	 * This is set only after a code-0 reply and holds longtu_uid, longtu_token, kakao_id and uuid.
	 * Its JSON text is the data string the listener receives on success.
	 */
	public static JSONObject muserinfo;

	/**
	 * 登录方法
	 */
	public static void lemonLoginCenter(final Context context,
			final TalsaRen.ILemonKakaoLoginListener lemonloginCenterListener) {
		// person_type的值为空时，获取默认登录账号信息
		// 如果存在则不是第一次登录，直接游戏进入
		Cursor db_account = TalsaRen.db.select_lemonaccount_Cursor();
		// Each cursor row overwrites the person_* fields, so the values left afterwards come from
		// the last row. The inner while leaves the cursor at its end, so later outer passes find
		// no rows.
		for (int i = 0; i < db_account.getCount() && db_account != null; i++) {
			while (db_account.moveToNext()) {
				int type = db_account.getColumnIndex("type");// 账户类型
				int nick = db_account.getColumnIndex("nick");// 账户昵称
				int account = db_account.getColumnIndex("account");// 账户id
				int pwd = db_account.getColumnIndex("pwd");// 密码
				int uuid = db_account.getColumnIndex("uuid");// 登陆时的uuid
				person_type = db_account.getString(type);
				person_nick = db_account.getString(nick);
				person_name = db_account.getString(account);
				person_pwd = db_account.getString(pwd);
				person_uuid = db_account.getString(uuid);
				Log.d(TAG,person_type);
				Log.d(TAG,person_nick);
				Log.d(TAG,person_name);
			}
		}
		TalsaRenLogUtil.i(TAG, "person_type1:" + person_type);
		TalsaRenConnectionDetector connectiondetector = new TalsaRenConnectionDetector(context);
		if (connectiondetector.isConnectingToInternet()) {
			TalsaRenProgressDialogUtil.getInstance().startProgressDialog(
					context);

			// This is the fallback when no row supplied a type, including when the table is empty.
			// The default record is read instead; it has no uuid entry, so person_uuid keeps
			// whatever value it held before.
			if(person_type == null){
				HashMap<String, String> map=new HashMap<String, String>();
				map=TalsaRen.db.select_lemonaccountTwiceNick();
				person_type=map.get("type");
				person_nick=map.get("nick");
				person_name=map.get("name");
				person_pwd=map.get("pwd");
				TalsaRenLogUtil.i(TAG, "默认：" + person_type);
				TalsaRenLogUtil.i(TAG, "默认：" + person_nick);
				TalsaRenLogUtil.i(TAG, "默认：" + person_name);
			}
			TalsaRenLogUtil.i(TAG, "person_type2:" + person_type);
			if (person_type != null) {
				// Only the "kakao" type is sent. Any other type stops the dialog and reports -1
				// with the fixed Korean failure text in the else branch.
				if (person_type.equals("kakao")) {
					/**
					 * 登陆成功上传逻辑
					 */
					Bundle params = new Bundle();
					// The stored account column is sent as mob_id and the stored pwd column as
					// access_token.
					params.putString("mob_id", person_name);
					params.putString("access_token", person_pwd);
					params.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
					if (person_nick.equals("Kakao")) {
						params.putString("expand_mark", "kakao");
					} else {
						params.putString("expand_mark", "kakao");
					}
					params.putString("udid2", TalsaRen.LMGooggleID);
					params.putString("product_id", TalsaRen.GAME_ID);
					params.putString("union_id", TalsaRen.UNION_ID);
					params.putString("child_union_id", TalsaRen.UNION_SUB_ID);
					params.putString("game_code", TalsaRen.GAMECODE);
					params.putString("v", "Android3.1.7");
					// The signature is the md5 of the account id, the game code and the key,
					// concatenated in that order; for example, id "123" gives md5("123" + GAMECODE
					// + KEY).
					String sign = TalsaRenUtil.md5(person_name
							+ TalsaRen.GAMECODE + TalsaRen.KEY);// 签名
					params.putString("sign", sign);
					// The reply comes back later through one of four callbacks, and each one stops
					// the progress dialog before it reports anything.
					TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, params,
							"POST", new TalsaRen.IRequestListener() {
										public void onComplete(final int code,
												final String msg,
												final String data) {
											TalsaRenLogUtil.i(TAG, "code:" + code);
											TalsaRenLogUtil.i(TAG, "msg:" + msg);
											TalsaRenLogUtil.i(TAG, "data:" + data);
											TalsaRenProgressDialogUtil.getInstance()
													.stopProgressDialog();
											try {
												// A nonzero code skips this block and still reaches
												// the listener below with that code, its msg and an
												// empty data string.
												if (code == 0) {
													JSONObject user = new JSONObject(
															data);// user表示用户信息
													// getString throws if user_id, user_name or sign is
													// missing. The catch then reports -1 with the
													// exception message.
													String user_id = user.getString("user_id");
													String user_name = user.getString("user_name");
													String sign = user.getString("sign");
													TalsaRen.LOGIN_AUTH_USERID = user_id;
													TalsaRen.LOGIN_AUTH_TOKEN = sign;
													TalsaRen.LOGIN_AUTH_DATA = data;
													Map<String, Object> loginEventValues = new HashMap<String, Object>();
													loginEventValues.put("user_id", user_id);
													loginEventValues.put("logintype", person_nick);
													loginEventValues.put("user_name", user_name);
													TalsaRen.AfEvent(context,"af_login",loginEventValues);
													muserinfo = new JSONObject();//上传的数据
													muserinfo.put("longtu_uid",user_id);
													muserinfo.put("longtu_token", sign);
													if (person_nick.equals("Kakao")) {
														muserinfo.put("kakao_id", person_name);
													} else {
														muserinfo.put("kakao_id", person_name);
													}
													muserinfo.put("uuid", person_uuid);
													TalsaRen.KAKAO_USERID = person_name;
													// 保存账号到本地数据库
													if (TalsaRen.db.isHaveLemonColumn(user_id)) {
														TalsaRen.db.insert_lemonaccount_pwd(
																"kakao",
																person_nick,
																person_name,
																person_pwd,
																person_uuid,
																user_id);
													} else if (!TalsaRen.db.isHaveLemonColumn(user_id)) {
														TalsaRen.db.updateLemonData(
																"kakao",
																person_nick,
																person_name,
																person_pwd,
																person_uuid,
																user_id);
													}
													Cursor db_account = TalsaRen.db
															.select_lemonaccountTwice();
													// The second account table gets an insert when its
													// cursor has no rows and an update otherwise.
													if (db_account.getCount() == 0) {
														TalsaRen.db.insert_lemonaccount_pwdTwice(
																"kakao",
																person_nick,
																person_name,
																person_pwd,
																person_uuid,
																user_id);
													} else {
														TalsaRen.db.updateLemonDataTwice(
																"kakao",
																person_nick,
																person_name,
																person_pwd,
																person_uuid,
																user_id);
													}
												}
											} catch (Exception e) {
												TalsaRenProgressDialogUtil.getInstance()
														.stopProgressDialog();
												// A parsing or database failure reports -1 and
												// returns, so the normal listener call below is not
												// made as well.
												lemonloginCenterListener.onComplete(
														"" + person_nick, -1, e.getMessage(),
														"");
												return;
											}
											try {
												// The listener call is wrapped so that an exception
												// it throws is swallowed. muserinfo is read only for
												// code 0, right after it was rebuilt.
												if (lemonloginCenterListener != null) {
													lemonloginCenterListener.onComplete(
															"" + person_nick, code,
															"" + msg,
															"" + (code == 0 ? muserinfo.toString() : ""));
												}
											} catch (Exception e) {
											}
										}

										// Transport failures map to fixed codes: -4 for a
										// malformed URL, -2 for an I/O error and -3 for file not
										// found.
										public void onMalformedURLException(
												MalformedURLException ex) {
											TalsaRenProgressDialogUtil.getInstance()
													.stopProgressDialog();
											lemonloginCenterListener.onComplete(
													person_nick, -4, ex.getMessage(),
													"");

										}

										public void onIOException(IOException ex) {
											TalsaRenProgressDialogUtil.getInstance()
													.stopProgressDialog();
											lemonloginCenterListener.onComplete(
													person_nick, -2, ex.getMessage(),
													"");

										}

										@Override
										public void onFileNotFoundException(
												FileNotFoundException ex) {
											TalsaRenProgressDialogUtil.getInstance()
													.stopProgressDialog();
											lemonloginCenterListener.onComplete(
													person_nick, -3, ex.getMessage(),
													"");
										}
									});

				} else {
					TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
					lemonloginCenterListener.onComplete("" + person_nick, -1,
							"요청에 실패하였습니다. 다시 시도해 주세요.", "");
				}
			}else{
				// When even the default record has no type, the dialog stops and the listener is
				// not called.
				TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
			}
		}else{
			// When offline, no dialog is started; a toast is shown and the listener gets -2 with
			// the same localized network-error text.
			TalsaRenLogUtil.i(TAG, "当前网络不通，请检查网络");
			TalsaRenMyToast.showMessage(context,
					TalsaRenLemonLanguageManage
							.TalsaRenLanguageManageNetWrokIsError(context));
			lemonloginCenterListener.onComplete("" + person_nick, -2,
					TalsaRenLemonLanguageManage
							.TalsaRenLanguageManageNetWrokIsError(context), "");
		}
	}

}
