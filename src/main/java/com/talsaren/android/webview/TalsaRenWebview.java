/*
 * Hosts a full-screen WebView for the URL passed as the "personcenter_url" extra. It reports how
 * the page was left to TalsaRen.web_Person_CenterListener using codes 0 to 4. The page calls back
 * into Java through an object registered as "_script_2_java_", which can log out, close, finish or
 * start an image upload. An upload runs in two steps. doUploadImage stores the script's callback
 * name and image name in static fields and starts the picker. onActivityResult then uploads the
 * chosen image, saves its link in imageLink, and posts message 12 to TalsaRen.TalsaRenHandler.
 * Several fields are static, so the last instance created sets them for all readers.
 */
package com.talsaren.android.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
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
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.quavoto.util.TalsaRenLemonLanguageManage;

import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class TalsaRenWebview extends Activity
{
  private static final String TAG = "TalsaRenPersonCenterObject";
  static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
  /**
   * The URL read in onCreate. It is static so setUpWebView loads whatever the most recent onCreate
   * stored.
   */
  static String value = null;
  /**
   * Set to the current activity in onCreate and used by the upload callbacks to show toasts.
   */
  static Context context;
  /**
   * The script function name and image name are kept by doUploadImage for the code that later
   * handles message 12. The uploaded file's link goes in imageLink.
   */
  public static String funcJs;
  public static String Image_name;
  public static String imageLink;
  /**
   * Static so code outside this activity can reach the page; each new instance replaces it.
   */
  public static WebView mWebView;
  private FrameLayout mContent;
  private ProgressDialog mSpinner;

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    context = this;
    value = getIntent().getStringExtra("personcenter_url");
    TalsaRenLogUtil.i(TAG, "url:" + value);

    // Must run before any content view is added, which is why it comes ahead of addContentView
    // below.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.mContent = new FrameLayout(this);
 
    setUpWebView();
    TalsaRenUtil.logd(TAG, "LayoutParams.FILL_PARENT = -1");
    addContentView(this.mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  private void setUpWebView() {
    LinearLayout webViewContainer = new LinearLayout(this);
 
    mWebView = new WebView(this);

    // Loading starts before the client and the script bridge are set. It still works because
    // WebView loads asynchronously, so both are in place before the page runs.
    mWebView.loadUrl(value);
    mWebView.setVerticalScrollBarEnabled(false);
    mWebView.setHorizontalScrollBarEnabled(false);
    // The client shows a spinner while each page loads and makes the WebView visible once a page
    // has finished.
    mWebView.setWebViewClient(new TYWebViewClient());

    mWebView.getSettings().setJavaScriptEnabled(true);
    // Exposes the inner JavaScriptInterface to page scripts under this name. Only its
    // @JavascriptInterface methods can be called from the page.
    mWebView.addJavascriptInterface(new JavaScriptInterface(), "_script_2_java_");
    mWebView.setLayoutParams(FILL);
    // Kept hidden until onPageFinished, so the half-loaded page is never seen behind the spinner.
    mWebView.setVisibility(View.INVISIBLE);
    mWebView.getSettings().setSavePassword(false);

    mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
    mWebView.requestFocus();

    webViewContainer.addView(mWebView);
    this.mContent.addView(webViewContainer);
  }

  /**
   * Asks for confirmation instead of closing at once. Only the positive button finishes the
   * activity and reports code 2 with "onBackPressed"; the negative button just closes the prompt.
   */
  public void onBackPressed()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePage(getBaseContext()));
    builder.setPositiveButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePageOK(getBaseContext()), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        TalsaRenWebview.this.finish();
        TalsaRen.web_Person_CenterListener.oncomplete(2, "onBackPressed");
      }
    });
    builder.setNegativeButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePageCancel(getBaseContext()), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
      }
    });
    AlertDialog alert = builder.create();
    alert.show();
  }

  private class TYWebViewClient extends WebViewClient
  {
    private TYWebViewClient()
    {
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
      // Returning false lets the WebView itself load every navigated URL in this same view.
      return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      // The spinner is created once, on the first page start, and reused for every later load.
      if (TalsaRenWebview.this.mSpinner == null) {
        TalsaRenWebview.this.mSpinner = new ProgressDialog(TalsaRenWebview.this);

        TalsaRenWebview.this.mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        TalsaRenWebview.this.mSpinner.setMessage("Loading...");
      }
      TalsaRenWebview.this.mSpinner.show();
    }

    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      // Assumes onPageStarted ran first for this load, since that is where mSpinner is created.
      TalsaRenWebview.this.mSpinner.dismiss();
      TalsaRenWebview.this.mContent.setBackgroundColor(Color.TRANSPARENT);
      TalsaRenWebview.mWebView.setVisibility(View.VISIBLE);
    }

    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(TalsaRenWebview.this);

      String message;
      switch (error.getPrimaryError()) {
      case SslError.SSL_NOTYETVALID:
        message = "The certificate is not yet valid.";
        break;
      case SslError.SSL_EXPIRED:
        message = "The certificate has expired.";
        break;
      case SslError.SSL_IDMISMATCH:
        message = "The certificate Hostname mismatch.";
        break;
      case SslError.SSL_UNTRUSTED:
        message = "The certificate authority is not trusted.";
        break;
      case SslError.SSL_DATE_INVALID:
        message = "The date of the certificate is invalid";
        break;
      default:
        message = "A generic error occurred";
      }

      // Every case gets the same question appended, e.g. "The certificate has expired. Do you want
      // to continue anyway?".
      message = message + " Do you want to continue anyway?";

      builder.setTitle("SSL Certificate Error");
      builder.setMessage(message);
      builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          handler.cancel();
        }
      });
      builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          handler.cancel();
        }
      });
      AlertDialog dialog = builder.create();
      dialog.show();
    }
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a successful result from the picker started with
    // TalsaRenWebPersonCenterUploadPic.REQUEST_CODE that carries data is handled; anything else is
    // ignored.
    if ((requestCode == TalsaRenWebPersonCenterUploadPic.REQUEST_CODE) && (resultCode == RESULT_OK) && (data != null)) {
      Uri selectedImageUri = data.getData();
      try {
        // The image is read through the content resolver from the returned URI. A missing file
        // goes to the FileNotFoundException branch below.
        final Bitmap photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImageUri));
        TalsaRenUploadBitmapFile.asyncRequestUpload(context, TalsaRen.PURCHASE_LOG_FILE, photo, "wf", new TalsaRen.IRequestUploadFbListener()
        {
          public void onComplete(String obj) {
            TalsaRenLogUtil.i("TalsaRenPersonCenterObject", obj);
            try {
              JSONObject jsonObject = new JSONObject(obj);
              // The response must carry "code" and "message" fields, or getString throws
              // JSONException and the toast below is shown.
              String code = jsonObject.getString("code");
              String message = jsonObject.getString("message");
              Log.i("TalsaRenPersonCenterObject", "uploadimageFile code=" + code + ",message=" + message);
              // Only code 0 stores a link. For example, {"code":"0","data":{"file_link":"..."}}
              // sets imageLink, and "data" can be an object or a string holding JSON, because
              // getString returns its text either way.
              if (Integer.parseInt(code) == 0) {
                String data1 = jsonObject.getString("data");
                JSONObject jsonObject1 = new JSONObject(data1);
                TalsaRenWebview.imageLink = jsonObject1.getString("file_link");
                Log.i("TalsaRenPersonCenterObject", "uploadimageFile imageLink=" + TalsaRenWebview.imageLink);
                TalsaRenLogUtil.i("TalsaRenPersonCenterObject", "js方法：" + TalsaRenWebview.funcJs);
                TalsaRenLogUtil.i("TalsaRenPersonCenterObject", "js 图片名字：" + TalsaRenWebview.Image_name);
              }

              // Sent whether or not the upload succeeded, so the handler is told once for each
              // parsed response.
              Message msg = new Message();
              msg.what = 12;
              TalsaRen.TalsaRenHandler.sendMessage(msg);
            } catch (JSONException e) {
              TalsaRenMyToast.showMessage(TalsaRenWebview.context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageHaveNoSDcard(TalsaRenWebview.context));
              e.printStackTrace();
            }
          }
        });
      }
      catch (FileNotFoundException e)
      {
        TalsaRenMyToast.showMessage(context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageHaveNoSDcard(context));
        e.printStackTrace();
      }
    }
  }

  /**
   * Methods here are called by page script, on a WebView thread rather than the main thread.
   */
  final class JavaScriptInterface
  {
    JavaScriptInterface()
    {
    }

    @JavascriptInterface
    public void LM_Logout()
    {
      TalsaRenLogUtil.i("TalsaRenPersonCenterObject", "logout执行");
      TalsaRenWebview.this.finish();
  

      // Reports code 0 only when both the auth token and the user id are null. If either is still
      // set, it reports code 1.
      if ((TalsaRen.LOGIN_AUTH_TOKEN == null) && (TalsaRen.LOGIN_AUTH_USERID == null)) {
        TalsaRen.web_Person_CenterListener.oncomplete(0, "cmd_logout_success");
      }
      else {
        TalsaRen.web_Person_CenterListener.oncomplete(1, "cmd_logout_fail");
      }
    }

    @JavascriptInterface
    public void doClose() {
      TalsaRenWebview.this.finish();
      TalsaRen.web_Person_CenterListener.oncomplete(3, "cmd_close");
    }

    @JavascriptInterface
    public void doFinish() {
      TalsaRenWebview.this.finish();
      TalsaRen.web_Person_CenterListener.oncomplete(4, "cmd_finish");
    }

    @JavascriptInterface
    public void doUploadImage(String funcName, String imageName)
    {
      TalsaRenLogUtil.i("TalsaRenPersonCenterObject", "开始上传图片");
      // The SD card check starts first; the script's callback name and image name are stored right
      // after for later use with imageLink.
      TalsaRenWebPersonCenterUploadPic.talsaRenCheckSDcard(TalsaRenWebview.context);
      TalsaRenWebview.funcJs = funcName;
      TalsaRenWebview.Image_name = imageName;
    }
  }
}
