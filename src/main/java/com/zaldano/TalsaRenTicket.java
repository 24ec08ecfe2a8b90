/*
 * Builds a signed request ticket from a Bundle, posts it on a background thread and checks the
 * signature of the server's reply. The constructor and setUid derive cert as an MD5 of the app
 * key, the secret and the uid. toJson signs the serialized parameter data with that cert.
 * sendTicket then recomputes a signature over the raw ticket_sdata text, code and msg of the
 * response, and hands the filled-in ticket to the listener.
 */
package com.zaldano;

import android.os.Bundle;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TalsaRenTicket{
	
	private static final String APP_KEY="LEMON";
	private static final String APP_SECRET="YOUR_APP_SECRET";
	private static final String TAG = "TalsaRenTicket";
	
	/**
	 * Starts empty rather than null, so the first generateCert uses the key-and-secret form.
	 */
	private String uid = "";
	/**
	 * MD5 shared secret for signing outgoing data and verifying responses; recomputed whenever uid
	 * changes.
	 */
	public String cert;
	private Bundle params;
	/**
	 * code, message, sData and sign are filled only by sendTicket from the parsed response.
	 */
	private int code;
	private String message;
	private String sData;
	private String sign;
	
	public TalsaRenTicket(){
		generateCert();
	}
	
	public void setUid(String uid) {
		this.uid = uid;
		// Recomputing here keeps cert matching the uid, since toJson and the response check both
		// read cert.
		generateCert();
	}
	
	private void generateCert() {
		String str ;
		
		// The null check also avoids concatenating the text "null" into the hashed string.
		if (uid==null || uid.equals(""))
			str = APP_KEY + APP_SECRET;
		else
			str = APP_KEY + APP_SECRET + uid;
		
		cert = TalsaRenUtil.md5(str);
		TalsaRenLogUtil.i(TAG, "generateCert");
	}
	
	public void setParams(Bundle params){
		this.params = params;
	}
	
	public void setCode(int iCode){
		this.code = iCode;
	}
	
	public int getCode(){
		return this.code;
	}
	
	public void setMessage(String strMsg){
		this.message = strMsg;
	}
	
	public String getMessage(){
		return this.message;
	}
	
	public void setSData(String strData){
		this.sData = strData;
	}
	
	public String getSData(){
		return this.sData;
	}
	
	public void setSign(String strSign){
		this.sign = strSign;
	}
	
	public String getSign(){
		return this.sign;
	}
	
    /**
     * Wraps every Bundle entry under "data" next to platform and SDK fields; a null Bundle yields
     * an empty "data" object, and a key whose value JSONObject rejects is skipped after printing
     * its stack trace.
     */
    private JSONObject paramToJsonData(Bundle params) {  
        JSONObject jsonObj = new JSONObject();
        JSONObject jsonData = new JSONObject();  
        if (null != params) {  
            Set<String> keys = params.keySet();  
            for (String key : keys) {  
                try {  
                    jsonData.put(key, params.get(key));  
                } catch (JSONException e) {  
                    e.printStackTrace();  
                }  
            }  
        }  
          
        try {
			jsonObj.put("data", jsonData);
			jsonObj.put("plat", "android");
            jsonObj.put("sdk_version", "Android3.1.7");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        TalsaRenLogUtil.i(TAG, "bundleToJson: jsonData=" + jsonObj.toString());
        return jsonObj;  
    }
	
    public String toJson() {
    	JSONObject jsonObject = new JSONObject();
    	JSONObject jsonObjectData = paramToJsonData(params);
    	try {
			jsonObject.put("uid", uid);
			jsonObject.put("app_key", APP_KEY);
			// The signature covers cert followed by the exact serialization of the data object, so
			// a receiver must hash the same text to match.
			jsonObject.put("ticket_sign", TalsaRenUtil.md5(cert+jsonObjectData.toString()));
			TalsaRenLogUtil.i(TAG, "md5 sign: "+jsonObjectData.toString());
			jsonObject.put("ticket_sdata", jsonObjectData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	TalsaRenLogUtil.i(TAG, "jsonObject.toString="+ jsonObject.toString());
    	return jsonObject.toString();
    }
    
    private static final String TICKET_SDATA_MATCH = "\"ticket_sdata\":";
    private static final String TICKET_SIGN_MATCH = ",\"ticket_sign\":";
    // Cuts the raw ticket_sdata text out of the response so the signature is checked against the exact server bytes
    public static String extractTicketSdata(final String str) throws JSONException{
        int start,end;

        start = str.indexOf(TICKET_SDATA_MATCH) + TICKET_SDATA_MATCH.length();
        end = str.indexOf(TICKET_SIGN_MATCH);
        // When the sdata key is missing, indexOf gives -1 and start becomes 14, below the
        // 15-character match length; when the sign key comes first, end precedes start.
        if (start < TICKET_SDATA_MATCH.length() || end < start)
            throw new JSONException("ticket_sdata not followed by ticket_sign");
        String ticketSdata = str.substring(start, end);
        Log.i(TAG,"extractTicketSdata:"+ticketSdata);

        return ticketSdata;
    }
    
	public static void sendTicket(final String strUrl, final Bundle params, final String strMethod,final TalsaRen.ITicketRequestListener ticketListener) {
		// An empty URL is only logged, so the listener is never called in that case.
		if (strUrl.equals(""))
			TalsaRenLogUtil.i(TAG, "Async request url is empty.");
		else{
			// The listener callbacks run on this worker thread, not on the caller's thread.
			new Thread(){ 
				@Override 
				public void run() { 
                    try { 
                        TalsaRenTicket lemonTicket = new TalsaRenTicket();
                        if (params!=null) {
                            String strUid = params.getString("uid");
                            // A non-empty "uid" in params goes into cert, and it also stays in the
                            // Bundle and so in the signed data.
                            if (strUid!=null && !strUid.equals(""))
                                lemonTicket.setUid(strUid);
                        }
                    	
                    	lemonTicket.setParams(params);

                        Bundle bundle = new Bundle();
                        bundle.putString("ticket", lemonTicket.toJson());
                        String strResponse = TalsaRenUtil.openUrl(strUrl, strMethod, bundle,"");
                        Log.i(TAG, "sendTicket Response:" + strResponse);
                	 
                 	    JSONObject jsonObject = new JSONObject(strResponse);
                 	    JSONObject jsonTicket = jsonObject.getJSONObject("ticket");  
                 	    int code = jsonTicket.getInt("code");
                 	    String msg = jsonTicket.getString("msg");
                 	    String sdata = jsonTicket.getString("ticket_sdata");
                 	    String sign = jsonTicket.getString("ticket_sign");

                        String ticketSdata = extractTicketSdata(strResponse);
                        // Hash order is cert, raw sdata text, code as decimal, then msg; the raw
                        // substring is used because re-serializing the parsed sdata could change
                        // its text.
                        String md5Source = lemonTicket.cert + ticketSdata + code + msg;
                        String sClientSign = TalsaRenUtil.md5(md5Source);
                        TalsaRenLogUtil.i(TAG, "服务器 md5Source：" + ticketSdata + code + msg);
                        TalsaRenLogUtil.i(TAG, "服务器sign："+sign);
                        TalsaRenLogUtil.i(TAG, "客户端sign："+sClientSign);
                        if (sign.equals(sClientSign)){
                            Log.i(TAG, "验证签名成功");
                        }
                        else{
                            // On a mismatch the server's code and msg are replaced by -1 and a
                            // local message, but the listener still receives the ticket through
                            // onComplete.
                            code = -1;
                            msg = "验证签名失败";
                            Log.i(TAG, "验证签名失败");
                        }
                        
                        lemonTicket.setCode(code);
                        lemonTicket.setMessage(msg);
                        lemonTicket.setSData(sdata);
                        lemonTicket.setSign(sign);
                 	  
                        ticketListener.onComplete(lemonTicket);
                    } catch (final FileNotFoundException e) { 
                         TalsaRenLogUtil.i(TAG, "onFileNotFoundException:" + e.getMessage()); 
                         ticketListener.onFileNotFoundException(e); 
                    } catch (final MalformedURLException e) { 
                         TalsaRenLogUtil.i(TAG, "MalformedURLException:" +e.getMessage()); 
                         ticketListener.onMalformedURLException(e); 
                    } catch (final IOException e) { 
                         TalsaRenLogUtil.i(TAG, "IOException:" + e.getMessage()); 
                         ticketListener.onIOException(e); 
                    } catch (final JSONException e) {
						TalsaRenLogUtil.i(TAG, "JSONException:" + e.getMessage());
						ticketListener.onJSONException(e);
                }
            }

			}.start(); 
		}
	}
}
