/*
 * Hosts a full-screen WebView for the URL passed as the "purchase_url" extra. It reports the
 * outcome to TalsaRen.PURCHASE_LISTENER with 0 for a finished purchase and 1 for any close. The
 * page drives the flow through an object registered as "_script_2_java_". doFinish also parses the
 * order details the page passes in. A loading spinner covers each page load, and the WebView stays
 * hidden until the first page finishes. The spinner is dismissed when the activity is destroyed.
 */
package com.talsaren.android.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.util.TalsaRenLemonLanguageManage;

import org.json.JSONObject;

public class TalsaRenWebviewPurchase extends Activity {

	private static final String TAG = "TalsaRenPurchaseObject";
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	/**
	 * Static, so setUpWebView loads the URL from the latest onCreate.
	 */
	static String value = null;

	private FrameLayout mContent;
	private WebView mWebView;
	private ProgressDialog mSpinner;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		value = getIntent().getStringExtra("purchase_url");
		TalsaRenLogUtil.i(TAG, "url:" + value);

		// Requesting the window feature has to happen before addContentView, which is why content
		// is added last.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContent = new FrameLayout(this);

		setUpWebView();
		TalsaRenUtil.logd(TAG, "LayoutParams.FILL_PARENT = -1");
		addContentView(mContent, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void setUpWebView() {
		LinearLayout webViewContainer = new LinearLayout(this);

		mWebView = new WebView(this);

		// Starting the load before setting the client and bridge works because loading is
		// asynchronous; both are registered before the page can run.
		mWebView.loadUrl(value);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new TYWebViewClient());

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new JavaScriptInterface(),
				"_script_2_java_");
		mWebView.setLayoutParams(FILL);
		// Hidden until onPageFinished, so only the spinner shows while the page loads.
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

		mWebView.requestFocus();

		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer);
	}

	private class TYWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// False keeps every navigation inside this WebView.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Built once on the first page start and reused for later loads. onPageFinished relies
			// on it already existing.
			if (mSpinner == null) {
				mSpinner = new ProgressDialog(TalsaRenWebviewPurchase.this);
				mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mSpinner.setMessage("Loading...");
			}
			mSpinner.show();
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mSpinner.dismiss();
			mContent.setBackgroundColor(Color.TRANSPARENT);
			mWebView.setVisibility(View.VISIBLE);
		};

		public void onReceivedSslError(WebView view,
				final SslErrorHandler handler, SslError error) {

			AlertDialog.Builder builder = new AlertDialog.Builder(
					TalsaRenWebviewPurchase.this);

			String message;
			switch (error.getPrimaryError()) {
			case SslError.SSL_UNTRUSTED:
				message = "The certificate authority is not trusted.";
				break;
			case SslError.SSL_EXPIRED:
				message = "The certificate has expired.";
				break;
			case SslError.SSL_IDMISMATCH:
				message = "The certificate Hostname mismatch.";
				break;
			case SslError.SSL_NOTYETVALID:
				message = "The certificate is not yet valid.";
				break;
			case SslError.SSL_DATE_INVALID:
				message = "The date of the certificate is invalid";
				break;
			default:
				message = "A generic error occurred";
				break;
			}
			// Each message ends with the same question, e.g. "The certificate is not yet valid. Do
			// you want to continue anyway?".
			message += " Do you want to continue anyway?";

			builder.setTitle("SSL Certificate Error");
			builder.setMessage(message);
			builder.setPositiveButton("continue",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							handler.cancel();
						}
					});
			builder.setNegativeButton("cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							handler.cancel();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	final class JavaScriptInterface {

		JavaScriptInterface() {

		}

		@JavascriptInterface
		public void doClose() {

			TalsaRenWebviewPurchase.this.finish();
			// Code 1 is also used by the back-button path, so the listener tells the two apart
			// only by the "cmd_close" or "onBackPressed" string.
			TalsaRen.PURCHASE_LISTENER.onComplete(1, "cmd_close");
		}

		@JavascriptInterface
		public void doFinish(final String str) {
			TalsaRenWebviewPurchase.this.finish();
			// The listener gets 0 before the order JSON is read, so a malformed string never
			// changes the reported result.
			TalsaRen.PURCHASE_LISTENER.onComplete(0, "cmd_finish");
			TalsaRenLogUtil.i(TAG, "mycard_str：" + str);

			JSONObject mycard_json;
			try {
				// The page is expected to pass JSON with string fields "oid", "amount" and
				// "currency". A missing field or bad JSON is passed to
				// TalsaRenExceptionUtil.handle and only affects the logging.
				mycard_json = new JSONObject(str);
				String oid = mycard_json.getString("oid");
				String amount = mycard_json.getString("amount");
				String currency = mycard_json.getString("currency");
				TalsaRenLogUtil.i(TAG, "mycard_appsflyer货币订单号：" + oid);

				TalsaRenLogUtil.i(TAG, "mycard_appsflyer货币类型：" + currency);

				TalsaRenLogUtil.i(TAG, "mycard_appsflyer货币钱数：" + amount);
			} catch (Exception e) {
				TalsaRenExceptionUtil.handle(e);
			}

		}

	}

	private void dismissProgressDialog() {
		// Dismisses only a spinner that exists and is showing, so it does nothing when no page
		// ever started loading.
		if ((this.mSpinner != null) && (this.mSpinner.isShowing()))
			this.mSpinner.dismiss();
	}

	protected void onDestroy() {
		// Closing the spinner before the activity goes away keeps its window from outliving the
		// activity.
		dismissProgressDialog();
		super.onDestroy();
	}

	/**
	 * Back only opens a confirmation. The positive button finishes and reports 1 with
	 * "onBackPressed"; the negative button leaves the page open.
	 */
	public void onBackPressed() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(TalsaRenLemonLanguageManage
				.TalsaRenLanguageManageClosePage(getBaseContext()));
		builder.setPositiveButton(
				TalsaRenLemonLanguageManage
						.TalsaRenLanguageManageClosePageOK(getBaseContext()),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						TalsaRenWebviewPurchase.this.finish();
						TalsaRen.PURCHASE_LISTENER.onComplete(1, "onBackPressed");
					}
				});
		builder.setNegativeButton(
				TalsaRenLemonLanguageManage
				.TalsaRenLanguageManageClosePageCancel(getBaseContext()),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}
	
	/**
	 * Adds nothing beyond the default handling; purchase results come only through the script
	 * bridge.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
