/*
 * Shows a consent dialog with checkable agreement rows when the language is "ko-kr", and uses a
 * server response to decide whether it must appear. talsaRenUserAgreeNotice stores the listener
 * and context in static fields, builds the dialog on the UI thread and fetches TalsaRen.UserAgree.
 * The response's two modify_time values are compared with stored ones to either report success at
 * once or show the dialog. Every show, dismiss and listener call goes through a main-looper
 * handler, so the network callback never touches views itself. Views, dialogs, check state and
 * fetched texts all live in static fields shared by the builder, the adapter's row listeners and
 * the sizing helpers, so the builder must run before any row is touched.
 */
package com.quavoto.useragree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.util.UtiUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TalsaRenUserAgrees {
	private static String TAG = "TalsaRenUserAgrees";
	/**
	 * Main consent dialog, created only in the ko-kr branch of lemonInitUserAgreeNoticeView and
	 * shown or dismissed only through handler messages 2 and 3.
	 */
	static Dialog dialogUserAgree;
	/**
	 * Detail dialog for one agreement row, built on the first tap of a row label for each Activity
	 * and shown through handler message 4.
	 */
	static Dialog dialoglinear;
	/**
	 * Read only by the "us" branch of lemonSetNoticeViewWidthHeight, which needs it to be non-null
	 * when it runs.
	 */
	static Dialog dialogusUserAgree;
	static TextView com_funapps_texts;
	static Button com_funapps_buttonyes;
	static Button com_funapps_buttonno;
	static Button com_funapps_close_buttonno;
	static TextView base_header_main_tv;
	static boolean flag1=true;
	static boolean flag2=true;
	static ListView listview;
	static TextView linear1_text_title;
	static ScrollView linear1_scrol;
	static WebView linear1_webview;
	static Button com_funapps_btnshut;
	/**
	 * Maps a row position to true while that row is checked; an unchecked row is removed rather
	 * than set to false, so a null lookup means unchecked. The map is static and nothing in this
	 * class clears it, so entries outlive rebuilds of the dialog.
	 */
	static Map<Integer,Boolean> isCheckMap = new HashMap<Integer,Boolean>();
	private static Context mContext;
	private static TalsaRen.ILemonUseragreeListener museragreeListener;
	/**
	 * Holds titleA1, contentA1, titleA2 and contentA2 from the last successful ko-kr response;
	 * until one arrives, get returns null for each key and the detail dialog receives null title
	 * and content.
	 */
	static HashMap<String, String> map = new HashMap<String, String>();
	static HashMap<String, String> mapok = new HashMap<String, String>();
	static HashMap<String, String> mapno = new HashMap<String, String>();
	static List<String> list = new ArrayList<String>();

	/**
	 * Runs on the main looper, so messages sent from the request callback or click handlers act on
	 * views on the UI thread. Codes: 1 reports success without showing anything, 2 shows the
	 * consent dialog, 3 dismisses it and reports success, 4 shows the detail dialog.
	 * museragreeListener must be set before 1 or 3 arrive. The ko-kr checks match the builder,
	 * which creates dialogUserAgree only for that language.
	 */
	static Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				museragreeListener.onComplete(0, "useragree-success!");
				break;
			case 2:
				if(TalsaRen.LANG.equals("ko-kr")){
				dialogUserAgree.show();
				}
				break;
			case 3:
				if(TalsaRen.LANG.equals("ko-kr")){
				dialogUserAgree.dismiss();
				}
				museragreeListener.onComplete(0, "useragree-success!");
				break;
			case 4:
				dialoglinear.show();
				break;
			default:
				break;
			}
		};
	};
	static DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

		// Returning true marks the event as consumed; repeated back-key events and all other keys
		// return false and pass through to normal handling.
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			// Swallow the first press of the back key
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			} else {
				return false;
			}
		}
	};

	/**
	 * Builds or rebuilds the agreement dialog. The Dialog is created once per Activity and reused,
	 * but its content view and all static view fields are replaced on every call.
	 */
	private static void lemonInitUserAgreeNoticeView(final Context context) {
		// Every step of the build sits inside this check, so for any other language no view field
		// is set and earlier values stay in place.
		if(TalsaRen.LANG.equals("ko-kr")){
			// Comparing the owner with the given context makes a new Activity get its own dialog
			// instead of reusing one bound to an earlier window; the cast below requires context
			// to be an Activity.
			if (dialogUserAgree == null || dialogUserAgree.getOwnerActivity() != context) {
				dialogUserAgree = new Dialog(context, TalsaRenRhelper
						.getStyleableResIDByName(context, "my_dialog"));
				dialogUserAgree.setOwnerActivity((Activity) context);
				}
			// With cancel disabled, the back key and outside taps leave the dialog open, so the
			// yes and no buttons, through message 3, are the only way to close it.
			dialogUserAgree.setCancelable(false);
			// Setting the content view on every call replaces the old views, so each field below
			// must be looked up again and click listeners set on the old buttons no longer apply.
			dialogUserAgree.setContentView(TalsaRenRhelper.getLayoutResIDByName(context,
					"com_funapps_useragress"));
			listview = dialogUserAgree.findViewById(TalsaRenRhelper.getIdResIDByName(context,"com_funapps_listview"));
		    base_header_main_tv=dialogUserAgree.findViewById(TalsaRenRhelper.getIdResIDByName(context,"base_header_main_tv"));
			com_funapps_texts=dialogUserAgree.findViewById(TalsaRenRhelper.getIdResIDByName(context,"com_funapps_texts"));
			com_funapps_buttonyes=dialogUserAgree.findViewById(TalsaRenRhelper.getIdResIDByName(context,"com_funapps_buttonyes"));
			com_funapps_buttonno=dialogUserAgree.findViewById(TalsaRenRhelper.getIdResIDByName(context,"com_funapps_buttonno"));
			com_funapps_close_buttonno=dialogUserAgree.findViewById(TalsaRenRhelper.getIdResIDByName(context,"com_funapps_close_buttonno"));
		base_header_main_tv.setText(TalsaRen.gamename);
			com_funapps_texts.setText(TalsaRenRhelper.getStringResIDByName(context,"ko_kr_com_funapps_texts"));
		
			com_funapps_buttonyes.setText(TalsaRenRhelper.getStringResIDByName(context,"ko_kr_com_funapps_buttonyes"));
		
			com_funapps_buttonno.setText(TalsaRenRhelper.getStringResIDByName(context,"ko_kr_com_funapps_buttonno"));
		
			com_funapps_close_buttonno.setText(TalsaRenRhelper.getStringResIDByName(context,"ko_kr_com_funapps_buttonno"));
			// Three row titles; row position 2 is the third row, whose detail label getView blanks
			// and whose checkbox controls the stored "Pushyes"/"no" strings rather than button
			// visibility.
			String[] text = {context.getString(context.getResources().getIdentifier("ko_kr_base_header_text1", "string",context.getPackageName())),
								context.getString(context.getResources().getIdentifier("ko_kr_base_header_text2", "string",context.getPackageName())),
								context.getString(context.getResources().getIdentifier("ko_kr_base_header_text4", "string",context.getPackageName()))};
			
			// Each row gets the same tappable label text, which opens the detail dialog for that
			// row.
			String[] text2={context.getString(context.getResources().getIdentifier("ko_kr_com_funapps_hidetext", "string",context.getPackageName())),
							context.getString(context.getResources().getIdentifier("ko_kr_com_funapps_hidetext", "string",context.getPackageName())),
							context.getString(context.getResources().getIdentifier("ko_kr_com_funapps_hidetext", "string",context.getPackageName()))};
			
			// Both arrays have length 3, meeting the adapter's rule that titles be at least as
			// long as the labels, so the list shows three rows.
			TalsaRenAdapter baseAdapter=new TalsaRenAdapter(context, text, text2);
			listview.setAdapter(baseAdapter);	

		 // These listeners are set only in the ko-kr setup, which binds the button fields. Both
		 // buttons close the dialog through message 3, which also reports success, and both log
		 // agreement as "1". Only this one stores "Pushyes".
		 com_funapps_buttonyes.setOnClickListener(new View.OnClickListener() {

		 	public void onClick(View view) {
		 		android.os.Message message = new android.os.Message();
		 		message.what = 3;
		 		handler.sendMessage(message);
				 // Written whether or not row 2 is checked at the moment of the tap.
				 UtiUtils.putString(context,"Pushyes", "Pushyes");
				 Map<String,Object>values= new HashMap<String,Object>();
				 values.put("agreement","1");
				 // Uses mContext, which the entry point set, rather than the context captured by
				 // this listener; when the build runs through talsaRenUserAgreeNotice both are the
				 // same object.
				 TalsaRen.AfEvent(mContext,"Agreement",values);
		 	}
		 });

		com_funapps_buttonno.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				android.os.Message message = new android.os.Message();
		 		message.what = 3;
		 		handler.sendMessage(message);
				Map<String,Object>values= new HashMap<String,Object>();
				values.put("agreement","1");
				TalsaRen.AfEvent(mContext,"Agreement",values);
			}
		});
		}
	}

	/**
	 * Entry point. context must be an Activity because of the runOnUiThread cast. The listener is
	 * called only for ko-kr with a parseable response that holds a1 and a2. It is left uncalled
	 * when TalsaRen.UserAgree is empty, for another language, when a field is missing, on a
	 * JSONException or on any network error.
	 */
	public static void talsaRenUserAgreeNotice(final Context context, TalsaRen.ILemonUseragreeListener useragreelistener) {
	      // These fields are set before the UI runnable and the request start, so the handler and
	      // row listeners read the current listener and context.
	      museragreeListener = useragreelistener;
	      TalsaRenUserAgrees.mContext=context;
	      flag1=false;
	      flag2=false;
	      // A null context skips building the dialog, but the request below is still sent.
	      if(context != null) {
	          ((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						lemonInitUserAgreeNoticeView(context);
					}
	          });
	      }
	      // No request, and so no dialog and no listener call, happens unless a URL is set in
	      // TalsaRen.UserAgree.
	      if (!TextUtils.isEmpty(TalsaRen.UserAgree)) {
	          Bundle params = new Bundle();
	          params.putString("gameId", TalsaRen.GAME_ID);
	          params.putString("lang", TalsaRen.LANG);
	          // Sends gameId and lang as GET parameters; the outcome arrives only through the
	          // callbacks below.
	          TalsaRen.asyncRequestWithoutTicket(TalsaRen.UserAgree, params, "GET", new TalsaRen.IRequestWithoutTicketListener() {
	              public void onComplete(String json) {
	                  TalsaRenLogUtil.i(TAG,json);
	                  // For any other language the response is only logged.
	                  if(TalsaRen.LANG.equals("ko-kr")){
	                      try {
	                          JSONObject jsonObject = new JSONObject(json);
	                          // isNull is true both for a missing key and for a JSON null, so both
	                          // a1 and a2 must carry values before anything is stored or sent.
	                          if (!jsonObject.isNull("a1") && !jsonObject.isNull("a2")) {
	                              String a1 = jsonObject.getString("a1");
	                              String a2 = jsonObject.getString("a2");

	                              // a1 holds JSON as a string, so it is parsed a second time; a
	                              // missing title, content or modify_time makes the getter throw a
	                              // JSONException, which the catch below takes, so no message is
	                              // sent.
	                              JSONObject a1s = TalsaRenUtil.parseJson(a1);
	                              String title1 = a1s.getString("title");
	                              String content1 = a1s.getString("content");
	                              // getInt also accepts a numeric string such as "5"; a
	                              // non-numeric value throws a JSONException.
	                              int modify_timea = a1s.getInt("modify_time");
	                              UtiUtils.putString(context, "contentA1", content1);
	                              TalsaRenLogUtil.i(TAG,"a1.title" + ":" + title1);
	                              TalsaRenLogUtil.i(TAG,"a1.content" + ":" + content1);

	                              JSONObject a2s = TalsaRenUtil.parseJson(a2);
	                              String title2 = a2s.getString("title");
	                              String content2 = a2s.getString("content");
	                              int modify_timeb = a2s.getInt("modify_time");
	                              UtiUtils.putInt(context,"modify_timea2", modify_timeb);
	                              TalsaRenLogUtil.i(TAG,"a2.title" + ":" + title2);
	                              TalsaRenLogUtil.i(TAG,"a2.content" + ":" + content2);

	                              map.put("titleA1", title1);
	                              map.put("contentA1", content1);
	                              map.put("titleA2", title2);
	                              map.put("contentA2", content2);

	                              // If either stored time equals 0, which is treated as no earlier
	                              // consent, the new times are saved and the dialog is shown.
	                              // Example: stored 5 and 7 with server values 5 and 7 takes the
	                              // middle branch and reports success; server values 6 and 7 take
	                              // the last branch, which stores 6 and 7 and shows the dialog.
	                              if (UtiUtils.getInt(mContext, "modify_timea1") == 0|| UtiUtils.getInt(mContext, "modify_timeb2")==0) {
	                                  TalsaRenLogUtil.i(TAG,"modify_timea" + ":" + "3333");
	                                  UtiUtils.putInt(context,"modify_timea1", modify_timea);
	                                  UtiUtils.putInt(context,"modify_timeb2", modify_timeb);
	                                  Message message = new Message();
	                                  message.what = 2;
	                                  handler.sendMessage(message);
	                              } else if (UtiUtils.getInt(mContext, "modify_timea1") == modify_timea&& UtiUtils.getInt(mContext, "modify_timeb2")== modify_timeb) {
	                                  TalsaRenLogUtil.i(TAG,"modify_timea" + ":" + "11111");
	                                  Message message = new Message();
	                                  message.what = 1;
	                                  handler.sendMessage(message);
	                              } else {
	                                  TalsaRenLogUtil.i(TAG,"modify_timea" + ":" + "22222");
	                                  // The old keys are removed from the "TrineaAndroidCommon"
	                                  // preferences with commit, which writes synchronously,
	                                  // before UtiUtils stores the new times.
	                                  SharedPreferences.Editor editors1 = context.getSharedPreferences("TrineaAndroidCommon",Context.MODE_PRIVATE).edit();
	                                  editors1.remove("modify_timea1");
	                                  editors1.commit();
	                                  SharedPreferences.Editor editors2 = context.getSharedPreferences("TrineaAndroidCommon",Context.MODE_PRIVATE).edit();
	                                  editors2.remove("modify_timeb2");
	                                  editors2.commit();
	                                  UtiUtils.putInt(context,"modify_timea1", modify_timea);
	                                  UtiUtils.putInt(context,"modify_timeb2", modify_timeb);
	                                  Message message = new Message();
	                                  message.what = 2;
	                                  handler.sendMessage(message);
	                              }
	                          }
	                      } catch (JSONException e) {
	                          e.printStackTrace();
	                      }
	                  }
	              }

	              public void onMalformedURLException(MalformedURLException e){
	              }

	              public void onIOException(IOException e) {
	              }

	              public void onFileNotFoundException(FileNotFoundException e) {
	              }
	          });
	      }
	}



	/**
	 * Adapter for the agreement rows. titles must be at least as long as viewLabels,
	 * since getCount uses viewLabels and getView indexes both.
	 */
	static class TalsaRenAdapter extends BaseAdapter  {
		 private Context context; 
		 private String[] titles;  
		 private String[] viewLabels;
		 
		  /**
		   * Keeps the given arrays as they are; getView indexes titles with positions that run up
		   * to viewLabels.length - 1.
		   */
		  public TalsaRenAdapter(Context context, String[] titles,String[] viewLabels) {  
		   this.context = context;  
		   this.titles = titles;
	       this.viewLabels=viewLabels;
		  }  
		  @Override  
		  public int getCount() {  
		  // An empty label array yields zero rows.
		  if(viewLabels.length!=0&&viewLabels!=null){
		   return viewLabels.length;}else {
			   return 0;}
		  }  
		  @Override  
		  public Object getItem(int position) {  
		   // Returns the position itself, boxed, rather than a row's data.
		   return position;  
		  }         

		  @Override  
		  public long getItemId(int position) {  
		   return position;  
		  }  
		  @Override  
		  public View getView(final int position, View convertView, ViewGroup parent) {  
		  // Uses the view-holder pattern: a new row is inflated and its three child views are
		  // cached in its tag, and a recycled row reads them back from the tag instead of looking
		  // them up again.
		  ViewHolder viewHolder = null;  
		    if (convertView == null) {  
		     viewHolder = new ViewHolder();  
		     convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(TalsaRenRhelper.getLayoutResIDByName(context, "com_funappsuseragare_adapter"), null);  
		     viewHolder.textview= convertView.findViewById(TalsaRenRhelper.getIdResIDByName(context,	"textView1"));
		     viewHolder.textView2 = convertView  .findViewById(TalsaRenRhelper.getIdResIDByName(context, "textView2"));
		     viewHolder.com_funapps_chexkboxno=convertView  .findViewById(TalsaRenRhelper.getIdResIDByName(context, "com_funapps_chexkboxno"));
		     convertView.setTag(viewHolder);  
		    }else{  
		  viewHolder = (ViewHolder) convertView.getTag();  
		    } 
		    viewHolder.textview.setText(titles[position]);
		    viewHolder.textView2.setText(viewLabels[position]);

		    // Row 2's label is blanked, leaving it no visible text to tap; the detail dialog also
		    // fills its title and content only for rows 0 and 1.
		    if(position==2){
		    	viewHolder.textView2.setText("");
		    }
		     // A checkbox keeps one change listener, so each getView replaces the one left by a
		     // recycled row, and the new one captures this row's final position.
		     viewHolder.com_funapps_chexkboxno.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		     	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
		     		if(TalsaRen.LANG.equals("ko-kr")){
		     			if(isChecked){
		     				isCheckMap.put(position, isChecked);
		     				// When both required rows are checked, the close button is hidden and
		     				// the no button is shown.
		     				if(isCheckMap.get(0) != null&&isCheckMap.get(1)!=null&&isCheckMap.get(0)&&isCheckMap.get(1)){
		     					com_funapps_close_buttonno.setVisibility(View.GONE);
		     					com_funapps_buttonno.setVisibility(View.VISIBLE);
		     				}
		     				// This test looks at row 2's entry, not at the box that changed, so
		     				// checking row 0 or 1 while row 2 is already checked also removes "no"
		     				// and stores "Pushyes" again.
		     				if(isCheckMap.get(2)!=null){
		     					SharedPreferences.Editor editors1 = context.getSharedPreferences("TrineaAndroidCommon", Context.MODE_PRIVATE).edit();
		     					editors1.remove("no");editors1.commit();
								UtiUtils.putString(context,"Pushyes", "Pushyes");
		     				}
		     			}else{
		     				// Unchecking row 0 or row 1 is enough to bring back the close button
		     				// and hide the no button; the two checks set the same state, so either
		     				// missing entry triggers it.
		     				isCheckMap.remove(position);
		     				if(isCheckMap.get(0) == null){
		     					com_funapps_close_buttonno.setVisibility(View.VISIBLE);
		     					com_funapps_buttonno.setVisibility(View.GONE);
	     					}
		     				if(isCheckMap.get(1)== null){
		     					com_funapps_close_buttonno.setVisibility(View.VISIBLE);
		     					com_funapps_buttonno.setVisibility(View.GONE);
	     					}
			     				// Also fires when row 0 or 1 is unchecked while row 2 is
			     				// unchecked, writing "no" and removing "Pushyes" each time.
			     				if(isCheckMap.get(2)==null){
			     					UtiUtils.putString(context,"no", "no");
			     					SharedPreferences.Editor editors1 = context.getSharedPreferences("TrineaAndroidCommon", Context.MODE_PRIVATE).edit();
			     					editors1.remove("Pushyes");editors1.commit();
		     					}
		     			}}}});
	
		    	// Opens the detail dialog. It is created once per Activity, but its content view
		    	// and view fields are reset on each tap.
		    	viewHolder.textView2.setOnClickListener(new View.OnClickListener() {
		    		public void onClick(View arg0) {
		    			// Same owner check as the main dialog: a new Activity gets a fresh detail
		    			// dialog, and the cast requires context to be an Activity.
		    			if(dialoglinear==null||dialoglinear.getOwnerActivity()!=context){
		    			    dialoglinear=new Dialog(context, TalsaRenRhelper.getStyleableResIDByName(context,"UserAgreeTranslucent_NoTitle"));
		    			    dialoglinear.setOwnerActivity((Activity) context);}
		    				dialoglinear.setCancelable(false);
		    				// The content view is replaced on each tap, so the four detail view
		    				// fields are looked up again and a close listener from an earlier tap
		    				// no longer applies.
		    				dialoglinear.setContentView(TalsaRenRhelper.getLayoutResIDByName(context,"com_funapps_useragree_images"));
		    				linear1_text_title=dialoglinear.findViewById(TalsaRenRhelper.getIdResIDByName(context,"linear1_text_title"));
		    				linear1_scrol=dialoglinear.findViewById(TalsaRenRhelper.getIdResIDByName(context,"linear1_scollview"));
		    				linear1_webview=dialoglinear.findViewById(TalsaRenRhelper.getIdResIDByName(context,"linear1_webview"));
		    				com_funapps_btnshut=dialoglinear.findViewById(TalsaRenRhelper.getIdResIDByName(context,"com_funapps_btnshut"));
		    			if(TalsaRen.LANG.equals("ko-kr")){
		    				// Sizes the window after the content is set and before message 4 shows
		    				// it.
		    				SetNotice(context);
		    				if(position==0){
		    				String title1=map.get("titleA1");
		    				String content1=map.get("contentA1");
		    				linear1_text_title.setText(title1);
		    				// Loads the server's HTML with a null base URL and UTF-8 encoding.
		    				linear1_webview.loadDataWithBaseURL(null,content1, "text/html", "UTF-8",null);
		    				}	
		    				if(position==1){
		    					String title2=map.get("titleA2");
		    					String content2=map.get("contentA2");
		    					linear1_text_title.setText(title2);
		    					linear1_webview.loadDataWithBaseURL(null,content2, "text/html", "UTF-8",null);}
		    				}
		    			// Showing through the handler queues the show on the main looper, so it
		    			// runs after this click handler returns, by which point the close listener
		    			// below is set.
		    			android.os.Message message = new android.os.Message();
						message.what = 4;
						handler.sendMessage(message);
		    			com_funapps_btnshut.setOnClickListener(new View.OnClickListener() {
		    				public void onClick(View arg0) {
		    					// Closing only dismisses this dialog; check state and stored
		    					// strings stay as they are.
		    					dialoglinear.dismiss();
		    				}
		    			});

		    		}
		    	});
		    	return convertView; 
		  }

		class ViewHolder {  
		    TextView textview,textView2;
		    CheckBox com_funapps_chexkboxno;
		    }

		}
	/**
	 * Sizes the detail dialog's window to 80% of the display in both landscape and portrait.
	 * Example: a 1920 by 1080 landscape display gives a 1536 by 864 window. Any other orientation
	 * leaves the size unchanged. Requires dialoglinear to exist and context to be an Activity.
	 */
	protected static void SetNotice(Context context) {
		 WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);  
		 LayoutParams wmParams = new LayoutParams();   
		 wmParams.type = -1;
		 wmParams.gravity = Gravity.CENTER;        
		 wmParams.x = 0;   //设置屏幕中心
		 wmParams.y = 0;   
		 if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { 
			 TalsaRenLogUtil.i(TAG,"当前是横屏");
			 Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
			 Window dialogWindow = dialoglinear.getWindow(); 
			 dialogWindow.setGravity(Gravity.CENTER);     
			 LayoutParams lp = dialogWindow.getAttributes();  
			 lp.height = (int) (d.getHeight() * 0.8); 
			 lp.width = (int) (d.getWidth() *0.8); 
			 lp.alpha = 1.0f; 
			 dialogWindow.setAttributes(lp);
			

			 } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { 
				 TalsaRenLogUtil.i(TAG,"当前是竖屏");
			     Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
				 
				 Window dialogWindow = dialoglinear.getWindow(); 
				 dialogWindow.setGravity(Gravity.CENTER);     
				 LayoutParams lp = dialogWindow.getAttributes();  
				 lp.height = (int) (d.getHeight() * 0.8);    //高度设置为屏幕的0.8
				 lp.width = (int) (d.getWidth() * 0.8);     //宽度设置为屏幕的0.8
			     lp.alpha = 1.0f; 
			     dialogWindow.setAttributes(lp);   
			 }                
	}
	/**
	 * Sizes the consent dialog for ko-kr or the "us" dialog for "us"; any other language changes
	 * nothing. For ko-kr only landscape is handled, making the window fill the display, while
	 * portrait keeps its default size. For "us", landscape fills the display and portrait uses 80%
	 * of it.
	 */
	protected static void lemonSetNoticeViewWidthHeight(Context context) {
		if(TalsaRen.LANG.equals("ko-kr")){  
			 WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);  
			 LayoutParams wmParams = new LayoutParams();   
			 wmParams.type = -1;
			 wmParams.gravity = Gravity.CENTER;        
			 wmParams.x = 0;   //设置屏幕中心
			 wmParams.y = 0;   
			 if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { 
				 TalsaRenLogUtil.i(TAG,"当前是横屏");
				 Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
				 Window dialogWindow = dialogUserAgree.getWindow();
				 dialogWindow.setGravity(Gravity.CENTER);     
				 LayoutParams lp = dialogWindow.getAttributes();
				 // Multiplying by 1 and casting gives the display's own pixel count, so the window
				 // matches the display exactly.
				 lp.height = (int) (d.getHeight() * 1);  
				 lp.width = (int) (d.getWidth()*1);      
				 lp.alpha = 1.0f;                       
				 dialogWindow.setAttributes(lp); 
				 }
		}else if(TalsaRen.LANG.equals("us")){
			 WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);  
			 LayoutParams wmParams = new LayoutParams();   
			 wmParams.type = -1;
			 wmParams.gravity = Gravity.CENTER;        
			 wmParams.x = 0;   //设置屏幕中心
			 wmParams.y = 0;   
			 if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { 
				 TalsaRenLogUtil.i(TAG,"当前是横屏");
				 Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
				 Window dialogWindow = dialogusUserAgree.getWindow();
				 dialogWindow.setGravity(Gravity.CENTER);     
				 LayoutParams lp = dialogWindow.getAttributes();
				 lp.height = (int) (d.getHeight() * 1);  
				 lp.width = (int) (d.getWidth()*1);      
				 lp.alpha = 1.0f;                       
				 dialogWindow.setAttributes(lp);} 
				 else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { 
					 TalsaRenLogUtil.i(TAG,"当前是竖屏");
				     Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
					 Window dialogWindow = dialogusUserAgree.getWindow(); 
					 dialogWindow.setGravity(Gravity.CENTER);     
					 LayoutParams lp = dialogWindow.getAttributes();  
					 lp.height = (int) (d.getHeight() * 0.8);    //高度设置为屏幕的0.8
					 lp.width = (int) (d.getWidth() * 0.8);     //宽度设置为屏幕的0.8
				     lp.alpha = 1.0f; 
				     dialogWindow.setAttributes(lp);   
				 } }
		}




}
