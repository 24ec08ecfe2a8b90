/*
 * Shows a terms dialog fed by a network request. On the UI thread it builds or reuses a Dialog
 * owned by the calling Activity, looks up its title, scroll view, web view and close button by
 * resource name, and sizes it. Meanwhile a GET request asks for the terms by game id and language.
 * Only when the language is ko-kr and the reply has a1, a2 and a3 are six title and content
 * strings stored in map. A message with what 2 then goes to the main-looper handler, which shows
 * the dialog with the a1 title and HTML content. The dialog and view fields are static and shared
 * by the setup code and the handler.
 */
package com.quavoto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenRhelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 条款
 */
public class TalsaRenTheTerms {
	private static String TAG = "TalsaRenTheTerms";
	static Dialog dialoglinear;
	static WebView linear1_webview;
	static Button com_funapps_btnshut;
	static TextView linear1_text_title;
	static String titleA1, contentA1;
	static ScrollView linear1_scrol;
	/**
	 * This holds all three title and content pairs, but the handler displays only the a1 pair.
	 */
	static HashMap<String, String> map = new HashMap<String, String>();

	public static void lemongametheterms(final Context context) {

		// context must be an Activity, because it is cast for runOnUiThread and setOwnerActivity.
		// A null context skips the dialog setup but still sends the request.
		if (context != null) {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// A new Dialog is created only when none exists yet or the stored one belongs
					// to another Activity. Otherwise the old Dialog is reused and its content view
					// is replaced.
					if (dialoglinear == null
							|| dialoglinear.getOwnerActivity() != context) {
						int theme = TalsaRenRhelper
								.getStyleableResIDByName(context,
										"UserAgreeTranslucent_NoTitle");
						dialoglinear = new Dialog(context, theme);
						dialoglinear.setOwnerActivity((Activity) context);
					}
					dialoglinear.setContentView(TalsaRenRhelper
							.getLayoutResIDByName(context,
									"com_funapps_useragree_images"));
					// 初始化界面控件
					linear1_text_title = dialoglinear
							.findViewById(TalsaRenRhelper.getIdResIDByName(
									context, "linear1_text_title"));
					linear1_scrol = dialoglinear
							.findViewById(TalsaRenRhelper.getIdResIDByName(
									context, "linear1_scollview"));
					linear1_webview = dialoglinear
							.findViewById(TalsaRenRhelper.getIdResIDByName(
									context, "linear1_webview"));
					com_funapps_btnshut = dialoglinear
							.findViewById(TalsaRenRhelper.getIdResIDByName(
									context, "com_funapps_btnshut"));
					// 关闭Dialog
					com_funapps_btnshut.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialoglinear.dismiss();
						}
					});
					// Sizing needs the dialog's window, so it runs after the dialog exists and its
					// content is set.
					SetNotice(context);
				}
			});
		}

		Bundle bundle = new Bundle();
		bundle.putString("gameId", TalsaRen.GAME_ID);// 产品ID
		bundle.putString("lang", TalsaRen.LANG);
		// The request is sent right away rather than after the Runnable. The handler later uses
		// the views that the Runnable assigns.
		TalsaRen.asyncRequestWithoutTicket(TalsaRen.UserAgree, bundle,
				"GET", new TalsaRen.IRequestWithoutTicketListener() {

					@Override
					public void onComplete(String data) {
						TalsaRenLogUtil.i(TAG, data);
						// Any other language gets no dialog, because only this branch posts the
						// message.
						if (TalsaRen.LANG.equals("ko-kr")) {
							try {
								JSONObject info = new JSONObject(data);
								// a1, a2 and a3 must all be present and non-null; otherwise
								// nothing is stored or shown.
								if (!info.isNull("a1") && !info.isNull("a2")
										&& !info.isNull("a3")) {
									String a1 = info.getString("a1");
									String a2 = info.getString("a2");
									String a3 = info.getString("a3");

									// Each entry is JSON text of its own and needs title and
									// content. A missing key throws JSONException, which is caught
									// below and only printed.
									JSONObject youxikehugongsi = TalsaRenUtil
											.parseJson(a1);
									titleA1 = youxikehugongsi.getString("title");
									contentA1 = youxikehugongsi
											.getString("content");
									TalsaRenLogUtil.i(TAG, "a1.title:"
											+ titleA1);
									TalsaRenLogUtil.i(TAG, "a1.content:"
											+ contentA1);

									JSONObject yonghuxieyiguanli = TalsaRenUtil
											.parseJson(a2);
									String titleA2 = yonghuxieyiguanli
											.getString("title");
									String contentA2 = yonghuxieyiguanli
											.getString("content");
									TalsaRenLogUtil.i(TAG, "a2.title:"
											+ titleA2);
									TalsaRenLogUtil.i(TAG, "a2.content:"
											+ contentA2);

									JSONObject yonghuxieyiduiyuyonghuxinxi = TalsaRenUtil
											.parseJson(a3);
									String titleA3 = yonghuxieyiduiyuyonghuxinxi
											.getString("title");
									String contentA3 = yonghuxieyiduiyuyonghuxinxi
											.getString("content");
									TalsaRenLogUtil.i(TAG, "a3.title:"
											+ titleA3);
									TalsaRenLogUtil.i(TAG, "a3.content:"
											+ contentA3);

									map.put("titleA1", titleA1);
									map.put("contentA1", contentA1);
									map.put("titleA2", titleA2);
									map.put("contentA2", contentA2);
									map.put("titleA3", titleA3);
									map.put("contentA3", contentA3);

									// 网络接口转换成UI界面
									Message msg = new Message();
									// The handler runs on the main looper, where the dialog can be
									// shown and its views changed.
									msg.what = 2;
									handler.sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onMalformedURLException(
							MalformedURLException ex) {

					}

					@Override
					public void onIOException(IOException ex) {

					}

					@Override
					public void onFileNotFoundException(
							FileNotFoundException ex) {

					}
				});
	}

	/**
	 * This handler is bound to the main looper and acts only on what 2.
	 */
	static Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				dialoglinear.show();
				linear1_text_title.setText(titleA1);
				// The content is loaded as HTML text with a null base URL.
				linear1_webview.loadDataWithBaseURL(null, contentA1,
						"text/html", "UTF-8", null);
				linear1_webview.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
				linear1_webview.getBackground().setAlpha(0); // 设置填充透明度
															// 范围：0-255
			}
		};
	};

	/**
	 * Centres the dialog window at 80% of the display's width and height, truncated to int. For
	 * example, a 1080x1920 display gives a 864x1536 dialog.
	 */
	protected static void SetNotice(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = -1;
		params.gravity = Gravity.CENTER;
		params.x = 0;
		params.y = 0;

		// The landscape and portrait branches size the window the same way; any other orientation
		// value leaves the window size unchanged.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) // 横屏
		{
			Display display = ((Activity) context).getWindowManager()
					.getDefaultDisplay();

			Window dialogWindow = dialoglinear.getWindow();
			dialogWindow.setGravity(Gravity.CENTER | Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.height = (int) (display.getHeight() * 0.8);
			lp.width = (int) (display.getWidth() * 0.8);
			lp.alpha = 1.0f;
			dialogWindow.setAttributes(lp);
		} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) // 竖屏
		{
			Display display = ((Activity) context).getWindowManager()
					.getDefaultDisplay();

			Window dialogWindow = dialoglinear.getWindow();
			dialogWindow.setGravity(Gravity.CENTER | Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.height = (int) (display.getHeight() * 0.8);
			lp.width = (int) (display.getWidth() * 0.8);
			lp.alpha = 1.0f;
			dialogWindow.setAttributes(lp);
		}
	}

}
