/*
 * Logs the user out without UI. It clears the auth token and deletes both account tables, then
 * reads the account cursor again to check that no name or pwd remains. If none was read, it signs
 * out through TalsaRenGoogleLeaderboards when googleloginstate is true, or goes straight on
 * otherwise. It then reports code 0 and clears the stored preferences. A leftover row or any
 * exception reports code 1, and the cursor is closed in finally.
 */
package com.quavoto;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenGoogleLeaderboards;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.quavoto.util.PreferencesUtils;

/**
 * 游戏注销
 */
public class TalsaRenLemonLogout {
	private static final String TAG = "TalsaRenLemonLogout";
	/**
	 * These are static and never reset here, so values read by an earlier call stay set. A later
	 * call with an empty cursor still sees them and then reports failure.
	 */
	private static String logout_type,logout_name,logout_pwd;
	private static Cursor db_account;


	/**
	 * 无UI服务注销
	 */
	public static void silentlogout(final Context context,final TalsaRen.ILogoutListener Logout_Listener) {
		TalsaRen.LOGIN_AUTH_TOKEN = "";
		TalsaRen.db.delete_lemonaccount();
		TalsaRen.db.delete_lemonaccountTwice();
		try {
			// This cursor is read after both deletes, so any row it returns counts as a failed
			// logout.
			db_account = TalsaRen.db.select_lemonaccount_Cursor();
			for (int i = 0; i < db_account.getCount()
					&& db_account != null; i++) {
				while (db_account.moveToNext()) {
					int type = db_account.getColumnIndex("type");
					int account = db_account.getColumnIndex("account");
					int pwd = db_account.getColumnIndex("pwd");
					logout_type = db_account.getString(type);
					logout_name = db_account.getString(account);
					logout_pwd = db_account.getString(pwd);
					Log.d(TAG," silentlogout logout_type:"+logout_type+
							" logout_name:"+logout_name);
				}
			}
			if(logout_name == null && logout_pwd == null){
				if(TalsaRenGoogleLeaderboards.googleloginstate(context)){
					TalsaRenGoogleLeaderboards.signOut(new TalsaRen.ILemonKakaologoutListener() {
						@Override
						public void onComplete(int code, String info) {
							// When the sign-out code is nonzero, nothing is reported to the
							// listener and the preferences are kept.
							if(code==0){//如果注销成功
								// The listener hears 0 before the preference keys are removed.
								Logout_Listener.onComplete(0, "注销成功");
								// 自定义注销
								PreferencesUtils.deleteAll(context);// 一次性清除所有缓存内容
								// The keys "google", "modify_timea1" and "modify_timeb2" are
								// removed from the same TrineaAndroidCommon file, each with its
								// own synchronous commit.
								SharedPreferences preferencesgoogle = context.getSharedPreferences("TrineaAndroidCommon", Context.MODE_PRIVATE);
								SharedPreferences.Editor editorgoogle = preferencesgoogle.edit();
								editorgoogle.remove("google");
								editorgoogle.commit();
								SharedPreferences preferencesA1 = context.getSharedPreferences("TrineaAndroidCommon", Context.MODE_PRIVATE);
								SharedPreferences.Editor editorA1 = preferencesA1.edit();
								editorA1.remove("modify_timea1");
								editorA1.commit();
								SharedPreferences preferencesB2 = context.getSharedPreferences("TrineaAndroidCommon", Context.MODE_PRIVATE);
								SharedPreferences.Editor editorB2 = preferencesB2.edit();
								editorB2.remove("modify_timeb2");
								editorB2.commit();
							}
						}
					});
				}else{
					// Without a google session, the "google" key is left in place and only the two
					// modify_time keys are removed.
					Logout_Listener.onComplete(0, "注销成功");
					// 自定义注销
					PreferencesUtils.deleteAll(context);// 一次性清除所有缓存内容
					SharedPreferences preferencesA1 = context.getSharedPreferences("TrineaAndroidCommon", Context.MODE_PRIVATE);
					SharedPreferences.Editor editorA1 = preferencesA1.edit();
					editorA1.remove("modify_timea1");
					editorA1.commit();
					SharedPreferences preferencesB2 = context.getSharedPreferences("TrineaAndroidCommon", Context.MODE_PRIVATE);
					SharedPreferences.Editor editorB2 = preferencesB2.edit();
					editorB2.remove("modify_timeb2");
					editorB2.commit();
				}
			}else{
				Logout_Listener.onComplete(1, "logoutfailed");
				Log.i(TAG, "logout222");
			}
		} catch (Exception e) {
			// Any exception, including a failed delete or cursor read, reports 1.
			Logout_Listener.onComplete(1, "logoutfailed");
			TalsaRenExceptionUtil.handle(e);
		} finally {
			if (db_account != null) {
				db_account.close();
			}
		}
	}
}
