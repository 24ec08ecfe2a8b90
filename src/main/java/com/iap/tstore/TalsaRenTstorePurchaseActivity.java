/*
 * Runs one in-app purchase through IapPlugin from a full-screen, title-less activity, then posts
 * the purchase receipt to a verification endpoint. onCreate reads the product id, server id and
 * pay extension from the launching Intent and passes them to LMTstore. LMTstore resolves the app
 * id, picks the plugin mode, builds an order id and calls requestPayment. The plugin callback
 * parses the reply and, on a success code, hands it to mUiHandler on the main looper, which
 * reports the order to TalsaRenTstoreFinish and starts ReceiptConfirm. Missing input and bad
 * plugin replies go to the shared TalsaRen.tstoreListenter with code -1, while plugin errors and a
 * rejected request are shown as a toast.
 */
package com.iap.tstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.iap.tstore.helper.ConverterFactory;
import com.iap.tstore.helper.ParamsBuilder;
import com.iap.tstore.pdu.Response;
import com.iap.tstore.pdu.VerifyReceipt;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.cache.TalsaRenCache;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.unionconfig.TalsaRenUnionConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class TalsaRenTstorePurchaseActivity extends Activity {
	private static String TAG = "TalsaRenPurchaseTstore";

	private IapPlugin mPlugin;
	private String mRequestId;

	private Context Tcontext;

	/**
	 * Static, so an app id resolved by one purchase stays for later instances; LMTstore only
	 * replaces it when a non-empty source is found.
	 */
	private static String TstoreAppId;
	private String TserverId;
	private String TpayExt;
	/**
	 * Order id of the most recent purchase, shared by all instances and read again by mUiHandler
	 * when the receipt arrives.
	 */
	static String sdkOrderId;

	private static String TstoreEnvironment;// 设置环境

	// 设置debug，如果为false表示为正式环境true为测试环境
	private static boolean TstoreDebug;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		TalsaRenLogUtil.i(TAG, "TalsaRenTstorePurchaseActivity oncreate");

		if (bCreated) {
			return;
		}
		bCreated = true;

		layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		setContentView(layout);

		// Tapping anywhere on the empty layout closes the activity.
		layout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bCreated = false;
		TalsaRenLogUtil.i(TAG, "new出来的透明的activity："+this);
		TalsaRenLogUtil.i(TAG, "new出来的透明的activity_context："+this);
		Intent intent = getIntent();
		String TpayKey  = intent.getStringExtra("productId");
		String TpayExt  = intent.getStringExtra("pay_ext");
		String TserverId  = intent.getStringExtra("serverId");
		// The listener argument is TalsaRen.tstoreListenter itself, so LMTstore's first assignment
		// stores the same listener back.
		LMTstore(TalsaRenTstorePurchaseActivity.this,TpayKey,TserverId,TpayExt,TalsaRen.tstoreListenter);
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * Precondition order: an app id must be resolved and productId must be non-empty before the
	 * plugin is created; each failure calls onComplete(-1, reason) and returns without any payment
	 * request.
	 */
	private void LMTstore(final Context context, final String productId,String serverId, String pay_ext ,TalsaRen.ITstoreListener TstoreListener) {
		TalsaRen.tstoreListenter = TstoreListener;
		Tcontext = context;
		TserverId = serverId;
		TpayExt   = pay_ext;

		// Both ad-track values must be non-empty to be used; otherwise each cached value is
		// applied separately and only if non-empty, so an empty cache keeps whatever the static
		// fields already hold.
		if(!TextUtils.isEmpty(TalsaRenAdstrack.Tstore_Pay_Environment)&&!TextUtils.isEmpty(TalsaRenAdstrack.TstoreAppId)){
			TstoreAppId = TalsaRenAdstrack.TstoreAppId;
			TstoreEnvironment = TalsaRenAdstrack.Tstore_Pay_Environment;
			TalsaRenLogUtil.i(TAG, "Tstore的网络请求AppId：" + TstoreAppId);
			TalsaRenLogUtil.i(TAG, "Tstore的网络请求Environment：" + TstoreEnvironment);
		}else{
			TalsaRenCache mCache = TalsaRenCache.get(Tcontext);
			String TstoreAppID_Channel = mCache.getAsString(TalsaRenUnionConfig.TstoreAppID_Channel);
			String TstoreEnvironment_channel = mCache.getAsString(TalsaRenUnionConfig.TstoreEnvironment_channel);
			if (!TextUtils.isEmpty(TstoreAppID_Channel)) {
				TalsaRenLogUtil.i(TAG, "Tstore的缓存AppId：" + TstoreAppID_Channel);
				TstoreAppId = TstoreAppID_Channel;
			}
			if (!TextUtils.isEmpty(TstoreEnvironment_channel)) {
				TalsaRenLogUtil.i(TAG, "Tstore的缓存Environment：" + TstoreEnvironment_channel);
				TstoreEnvironment = TstoreEnvironment_channel;
			}
		}

		if (TextUtils.isEmpty(TstoreAppId)) {
			TalsaRenLogUtil.i(TAG, "Appid is null");
			TalsaRen.tstoreListenter.onComplete(-1, "Appid is null");
			return;
		}
		if (TextUtils.isEmpty(productId)) {
			TalsaRenLogUtil.i(TAG, "productId is null");
			TalsaRen.tstoreListenter.onComplete(-1, "productId is null");
			return;
		}

		if (TstoreDebug) {
			mPlugin = IapPlugin.getPlugin(Tcontext, "development");
			TalsaRenLogUtil.i(TAG, "development");
		} else {
			mPlugin = IapPlugin.getPlugin(Tcontext, "release");
			TalsaRenLogUtil.i(TAG, "release");
		}

		// long plus String concatenates, so a time of 1000 ms and a user id "u7" give the order id
		// "1000u7".
		sdkOrderId = System.currentTimeMillis()	+ TalsaRen.LOGIN_AUTH_USERID;
		TalsaRenLogUtil.i(TAG, "生成订单号：" + sdkOrderId);

		if(TextUtils.isEmpty(sdkOrderId)){
			TalsaRen.tstoreListenter.onComplete(-1, "订单号生成有误，请重试.");
			TalsaRenLogUtil.i(TAG,"Tstore 订单号生成有误，请重试");
			return;
		}

		// Both outcomes go through MESSAGE_REQUEST_SUCCESS, so the handler only shows the text as
		// a toast; the actual purchase result arrives later through the plugin callback.
		if (requestPayment(TstoreAppId, productId, sdkOrderId,
				TalsaRen.tstoreListenter)) {
			mUiHandler.obtainMessage(MESSAGE_REQUEST_SUCCESS,
					"Request Success !").sendToTarget();
		} else {
			mUiHandler.obtainMessage(MESSAGE_REQUEST_SUCCESS,
					"Request Failure !").sendToTarget();
		}
	}

	/**
	 * Bound to the main looper so plugin callbacks from any thread can update the UI and start the
	 * AsyncTask safely on the UI thread.
	 */
	private Handler mUiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_REQUEST_SUCCESS:
				TalsaRenLogUtil.i(TAG, "msg.what =" + "200");
				String message = (String) msg.obj;
				TalsaRenLogUtil.i(TAG, "msg.obj=" + message);
				TalsaRenMyToast.showMessage(Tcontext, message);
				break;
			case MESSAGE_REQUEST_RESPONSE:
				TalsaRenLogUtil.i(TAG, "msg.what =" + "101");
				// Only sent by the plugin callback after result.code equals "0000", so txid,
				// receipt and product are expected to be filled.
				Response response = (Response) msg.obj;
				JSONObject jsonObject = new JSONObject();

				try {
					// The app id is upper-cased both in the verification JSON and in the report
					// below, so both carry the same form.
					jsonObject.put("appid", TstoreAppId.toUpperCase());
					jsonObject.put("txid", response.result.txid);
					TalsaRenLogUtil.i("Receipt",response.result.receipt.length() + " is the receipt ");
					jsonObject.put("signdata", response.result.receipt);
					TalsaRenLogUtil.i(TAG,"Success while composing json data for verification receipt.");
				} catch (JSONException e) {
					e.printStackTrace();
					TalsaRenLogUtil.i(TAG,"Failed while composing json data for verification receipt.");
				}

				if(isFinishing()){
					TalsaRenProgressDialogUtil.getInstance().startProgressDialog(TalsaRenTstorePurchaseActivity.this);
				}

				// Only the first product of the reply is reported, with its id and price, along
				// with the server id, pay extension, txid and receipt of this purchase.
				TalsaRenTstoreFinish.LMTsotreFinsh(Tcontext,TstoreAppId.toUpperCase(),sdkOrderId,response.result.product.get(0).id,response.result.product.get(0).price,TserverId,TpayExt,response.result.txid,response.result.receipt);

				// Verification runs off the main thread; its outcome is only logged in
				// onPostExecute and never reaches the listener.
				new ReceiptConfirm().execute(jsonObject.toString());

				break;
			}
		}
	};

	final static int MESSAGE_REQUEST_RESPONSE = 101;
	final static int MESSAGE_REQUEST_SUCCESS = 200;
	static boolean bCreated = false;
	LinearLayout layout;

	/**
	 * Returns true only when the plugin gives back a Bundle with a non-empty "req.id", which is
	 * kept in mRequestId; the purchase result itself comes later through the callback.
	 */
	private boolean requestPayment(String appid, final String productId,
			String transactionId, final TalsaRen.ITstoreListener TstoreListener) {
		Log.i("ssss", appid + "..." + productId + "..." + transactionId);
		Bundle result = mPlugin.sendPaymentRequest(appid, productId, null,
				transactionId, null, new IapPlugin.RequestCallback() {
					@Override
					public void onResponse(IapResponse response) {
						// A null or zero-length reply ends the purchase with onComplete(-1) and no
						// toast.
						if (response != null
								&& response.getContentLength() > 0) {
							TalsaRenLogUtil.i(TAG, "IapResponse:"
									+ response.getContentLength());
							TalsaRenLogUtil.i(TAG, "IapResponse:"
									+ response.getContentEncoding());
							TalsaRenLogUtil.i(TAG, "IapResponse:"
									+ response.getContentToString());
						} else {
							TalsaRenLogUtil.i(TAG, "onResponse() response data is null");
							TalsaRen.tstoreListenter.onComplete(-1,
									"response data is null");
							return;
						}

						// The converter turns the raw JSON text into a Response; null means the
						// text could not be mapped and the purchase ends with -1.
						Response r = ConverterFactory.getConverter().fromJson(
								response.getContentToString());
						String responseString = response.getContentToString();

						if (r == null) {
							TalsaRenLogUtil.i(TAG, "onResponse() invalid response data");
							TalsaRen.tstoreListenter.onComplete(-1,
									"onResponse() invalid response data");
							return;
						}

						TalsaRenLogUtil.i(TAG, "Response String : " + responseString);

						StringBuffer sb = new StringBuffer("onResponse() \n");
						sb.append("From:" + response.getContentToString())
								.append("\n");

						sb.append("To:" + r.toString());
						TalsaRenLogUtil.i(TAG, "sb.toString():" + sb.toString());
						// Any code other than "0000" ends the purchase with -1; the success case
						// is handed to the main-looper handler rather than processed here.
						if(r.result.code.equals("0000")){
							mUiHandler.obtainMessage(MESSAGE_REQUEST_RESPONSE, r).sendToTarget();
						}else{
							TalsaRenLogUtil.i(TAG, "Failed to request to purchase a item");
							TalsaRen.tstoreListenter.onComplete(-1,
									"Failed to request to purchase a item");
							return;
						}
					}

					@Override
					public void onError(String reqid, String code, String msg) {
						mUiHandler
								.obtainMessage(
										MESSAGE_REQUEST_SUCCESS,
										"onError() identifier:" + reqid
												+ " code:" + code + " msg:"
												+ msg).sendToTarget();
					}
				});

		if (result == null)
			return false;

		mRequestId = result.getString("req.id");
		if (mRequestId == null || mRequestId.length() == 0)
			return false;

		return true;
	}

	/**
	 * Builds a parameter string with the upper-cased app id, trimmed product id, an empty product
	 * name, the transaction id and the callback URL, using an empty string for any missing value.
	 */
	private String makeRequest(String appid, String productId, String transactionId) {

		ParamsBuilder builder = new ParamsBuilder();

		builder.put("appid", appid.trim().toUpperCase()).put("product_id",
				productId.toString().trim());

		if (!TextUtils.isEmpty(""))
			builder.put("product_name", "");
		else
			builder.put("product_name", "");

		if (!TextUtils.isEmpty(transactionId))
			builder.put("tid", transactionId);
		else
			builder.put("tid", "");

		if (!TextUtils.isEmpty(TalsaRen.Tstore_CALLBACK_URL))
			builder.put("bpinfo", TalsaRen.Tstore_CALLBACK_URL);
		else
			builder.put("bpinfo", "");

		return builder.build();
	}

	/**
	 * Takes the verification JSON as its only parameter and returns the raw response body, or null
	 * when nothing usable came back.
	 */
	private class ReceiptConfirm extends AsyncTask<String, Void, String> {
		/**
		 * Reads one byte at a time until -1 and decodes the collected bytes with the platform
		 * default charset.
		 */
		final String convertStreamToString(InputStream is) throws IOException {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			int c = 0;
			while ((c = is.read()) != -1) {
				baos.write(c);
			}

			return baos.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			TalsaRenLogUtil.i(TAG,"需要解析的票据结果："+result);
			// A null result covers every failure in doInBackground: non-200 status, no entity, or
			// any I/O error.
			if (TextUtils.isEmpty(result)) {
				TalsaRenLogUtil.i(TAG, "Failed to request to verify receipt.");
				return;
			}
			VerifyReceipt vr = ConverterFactory.getConverter().fromJson2VerifyReceipt(result);
			TalsaRenLogUtil.i(TAG,"开始解析票据："+vr.toString()+" detail:"+vr.detail+" count:"+vr.count+" message:"+vr.message+" status:"+vr.status+" product:"
			+vr.product);
			VerifyReceipt.Product product = new VerifyReceipt.Product();
			// Only the first verified product is read and logged; the Product created on the line
			// above is replaced at once.
			product = vr.product.get(0);
			TalsaRenLogUtil.i(TAG, "pro.getAppid():"+product.getAppid() + "pro.getTid():"+product.getTid() + "pro.getCharge_amount():"+product.getCharge_amount()+ "pro.getLog_time():"+product.getLog_time()+ "pro.getProduct_id():"
					+product.getProduct_id());
		}

		@Override
		protected String doInBackground(String... param) {
			HttpClient httpClient = new DefaultHttpClient();

			// URL precedence: production by default, the development host when TstoreDebug is set,
			// and a non-empty TalsaRen.Tstore_CHECK_URL overrides both.
			String baseUrl = "https://iap.tstore.co.kr/digitalsignconfirm.iap";

			if (TstoreDebug)
				baseUrl = "https://iapdev.tstore.co.kr/digitalsignconfirm.iap";

			if (!TextUtils.isEmpty(TalsaRen.Tstore_CHECK_URL))
				baseUrl = TalsaRen.Tstore_CHECK_URL;

			HttpPost httpPost = new HttpPost(baseUrl);

			try {
				httpPost.setEntity(new StringEntity(param[0], "UTF-8"));
				httpPost.setHeader("Content-type", "application/json");
			} catch (java.nio.charset.UnsupportedCharsetException e) {
				e.printStackTrace();
			}

			// Execute HTTP Post Request
			try {
				HttpResponse response = httpClient.execute(httpPost);

				// Only a 200 status with an entity yields a body; other statuses fall through to
				// return null.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();

					if (entity != null) {
						InputStream instream;
						try {
							instream = entity.getContent();
							return convertStreamToString(instream);
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}
	}
}
