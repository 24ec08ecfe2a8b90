/*
 * Sends an error text to a report server as a hand-built HTTP POST on its own thread. Report takes
 * the target from GlobalSettings.GetAssertUrl and starts a new thread for each call. The
 * constructor puts a timestamp in front of the text. run form-encodes the device fields and the
 * text, then writes the request line, headers and body over a plain socket. It logs whether the
 * first response line contains 200, and any Exception inside run is caught and only printed.
 */
package com.evmeren.rxjh;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExceptionReporter implements Runnable
{
	String mContent = null; 
	String mURL = null;
	
	public ExceptionReporter(String url, String content) {
		mURL = url;
		mContent = content;
		
		Date dt = new Date();
		// hh is the 12-hour field and the pattern has no AM/PM marker, so 14:05:09 is written as
		// 02:05:09.
		SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		// A null text stays null, which makes run return before any network work.
		if (mContent != null) {
			mContent = "Exception:" + (timeformat.format(dt)) + ":" + mContent;
		}
	}

	@Override
	public void run() {
		try {
			Log.i(GameView.TAG, "ExceptionReporter: content=" + mContent + ", url=" + mURL);
			if (mContent == null || mURL == null) {
				return ;
			}

			StringBuilder sb = new StringBuilder();
			sb.append("devicetype=");
			sb.append(URLEncoder.encode(Build.MANUFACTURER + "_" + Build.MODEL, "UTF-8"));
			sb.append("&");
			sb.append("deviceid=");
			sb.append(URLEncoder.encode(Build.ID, "UTF-8"));
			sb.append("&");
			sb.append("content=");
			sb.append(URLEncoder.encode(mContent, "UTF-8"));
			// The version and device lines are encoded and appended straight after the content
			// value, so after decoding they belong to the content field rather than being separate
			// fields.
			sb.append(URLEncoder.encode(
					"\nversion_" + GlobalSettings.mInnerVersion + "("
							+ GlobalSettings.mAndroidVersion + ")\n", "UTF-8"));
			sb.append(URLEncoder.encode(
					"device:" + Build.MANUFACTURER + "_" + Build.MODEL + "\n", "UTF-8"));
			// Every piece of the body went through URLEncoder, so it is plain ASCII and
			// body.length equals the Content-Length sent below.
			byte[] body = sb.toString().getBytes();

			URL url = new URL(mURL);
			int port = url.getPort() == -1 ? 80 : url.getPort();
			Socket sock = new Socket(InetAddress.getByName(url.getHost()), port);
			OutputStream outStream = sock.getOutputStream();

			String req = "POST " + url.getPath() + " HTTP/1.1\r\n";
			Log.i(GameView.TAG, req);
			outStream.write(req.getBytes());

			req = "Accept: image/gif, image/jpeg, image/pjpeg, image/pjpeg, "
					+ "application/x-shockwave-flash, application/xaml+xml, "
					+ "application/vnd.ms-xpsdocument, application/x-ms-xbap, "
					+ "application/x-ms-application, application/vnd.ms-excel, "
					+ "application/vnd.ms-powerpoint, application/msword, */*\r\n";
			Log.i(GameView.TAG, req);
			outStream.write(req.getBytes());

			req = "Accept-Language: zh-CN\r\n";
			Log.i(GameView.TAG, req);
			outStream.write(req.getBytes());

			req = "Content-Type: text\r\n";
			Log.i(GameView.TAG, req);
			outStream.write(req.getBytes());

			req = "Content-Length: " + body.length + "\r\n";
			Log.i(GameView.TAG, req);
			outStream.write(req.getBytes());

			req = "Connection: Keep-Alive" + "\r\n";
			Log.i(GameView.TAG, req);
			outStream.write(req.getBytes());

			req = "Host: " + url.getHost() + ":" + port + "\r\n";
			Log.i(GameView.TAG, req);
			outStream.write(req.getBytes());
			outStream.write("\r\n".getBytes());

			Log.i(GameView.TAG, sb.toString());
			outStream.write(body);

			BufferedReader inStream = new BufferedReader(new InputStreamReader(
					sock.getInputStream()));
			// If the server closes without sending a line, readLine returns null and the indexOf
			// call throws, which lands in the catch below.
			String str = inStream.readLine();
			if (str.indexOf("200") != -1) {
				Log.i(GameView.TAG, "send exception success.");
			} else {
				Log.i(GameView.TAG, "send exception failed. " + str);
			}

			outStream.flush();
			outStream.close();
			inStream.close();
			sock.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void Report( String content ) {
		Thread r = new Thread(new ExceptionReporter(
				GlobalSettings.GetAssertUrl(),
				content));
		r.start();
	}
}
