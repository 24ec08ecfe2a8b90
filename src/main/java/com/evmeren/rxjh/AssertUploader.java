/*
 * Runs off the UI thread and reports a log file to a server. It reads up to the last 2048 bytes of
 * that file and the first 2048 bytes of an optional config file. Both are added, together with
 * device and version details, to a URL-encoded body. That body is sent as a raw HTTP/1.1 POST over
 * a plain socket. A status line containing "200" counts as success. The log file is deleted in the
 * finally block whatever the outcome.
 */
package com.evmeren.rxjh;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;

class AssertUploader implements Runnable {
	String mAssertFilePath;
	String mCfgFilePath;
	String mURL;
	public AssertUploader(String assertFilePath, String cfgFilePath, String url) {
		mAssertFilePath = assertFilePath;
		mCfgFilePath = cfgFilePath;
		mURL = url;
	}	

	public void run() {
		try {
			Log.i(GameView.TAG, "AssertUploader: file=" + mAssertFilePath + ", url=" + mURL);
			File file = new File(mAssertFilePath);
			if (!file.exists() || !file.isFile() || !file.canRead()) {
				Log.i(GameView.TAG, "assert file not exist.");
				return;
			}
			
			//只上传文件末尾最多2048字节
			InputStream ins = new FileInputStream(file);
			// A file of 5000 bytes skips 2952 bytes and reads the final 2048. A single read() call
			// may return fewer bytes than requested, so read is reassigned from its result.
			int flen = (int)file.length();
			int read = 0;
			if (flen > 2048) {
				read = 2048;
				ins.skip(flen-2048);
			} else {
				read = flen;
			}
			byte[] data = new byte[2048];
			read = ins.read(data, 0, read);
			String asserts = new String(data, 0, read, "UTF-8");		
			ins.close();
			
			StringBuilder builder = new StringBuilder();
			// Only the content field holds the log tail. The version line, the device line and the
			// config text are URL-encoded and appended to that same value, so the server receives
			// them as one field.
			builder.append("devicetype=").append(URLEncoder.encode(Build.MANUFACTURER + "_" + Build.MODEL, "UTF-8")).append("&").
					append("deviceid=").append(URLEncoder.encode(Build.ID, "UTF-8")).append("&").
					append("content=").append(URLEncoder.encode(asserts, "UTF-8")).
					append(URLEncoder.encode("\n" + "version_" + GlobalSettings.mInnerVersion + "(" + GlobalSettings.mAndroidVersion + ")\n", "UTF-8")).
					append(URLEncoder.encode("device:" + Build.MANUFACTURER + "_" + Build.MODEL + "\n", "UTF-8"));
			
			file = new File(mCfgFilePath);
			if (file.exists() && file.isFile() && file.canRead()) {
				ins = new FileInputStream(file);
				// Unlike the log file, nothing is skipped here, so the head of the config file is
				// sent.
				flen = (int)file.length();
				if (flen > 2048) {
					read = 2048;
				} else {
					read = flen;
				}
				data = new byte[2048];
				read = ins.read(data, 0, read);
				builder.append(URLEncoder.encode(new String(data, 0, read, "UTF-8"), "UTF-8"));
				ins.close();
			}			
			
			// Every part of the body is URL-encoded ASCII, so the default-charset byte count
			// equals the Content-Length sent below.
			byte[] appendData = builder.toString().getBytes();
			
			URL url = new URL(mURL);
			int port = url.getPort();
			// URL.getPort() returns -1 when the URL has no port, so 80 is used.
			if (port == -1)
				port = 80;
			Socket s = new Socket(InetAddress.getByName(url.getHost()), port);
			OutputStream os = s.getOutputStream();
			String outStr = null;
			outStr = "POST " + url.getPath() + " HTTP/1.1\r\n";
			Log.i(GameView.TAG, outStr);
			os.write(outStr.getBytes());
			outStr = "Accept: image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*\r\n";
			Log.i(GameView.TAG, outStr);
			os.write(outStr.getBytes());
			outStr = "Accept-Language: zh-CN\r\n";
			Log.i(GameView.TAG, outStr);
			os.write(outStr.getBytes());
			outStr = "Content-Type: text\r\n";
			Log.i(GameView.TAG, outStr);
			os.write(outStr.getBytes());
			outStr = "Content-Length: " + appendData.length + "\r\n";
			Log.i(GameView.TAG, outStr);
			os.write(outStr.getBytes());
			outStr = "Connection: Keep-Alive\r\n";
			Log.i(GameView.TAG, outStr);
			os.write(outStr.getBytes());
			outStr = "Host: " + url.getHost() + ":" + port + "\r\n";
			Log.i(GameView.TAG, outStr);
			os.write(outStr.getBytes());
			// The blank line closes the headers; the body bytes must follow directly after it.
			outStr = "\r\n" ;
			os.write(outStr.getBytes());			
			Log.i(GameView.TAG, builder.toString());
			os.write(appendData);
			
			//receve data
			BufferedReader converter = new BufferedReader(new InputStreamReader(s.getInputStream()));			
			// Only the status line is read; a line such as "HTTP/1.1 200 OK" passes the check.
			String cline = converter.readLine();
			if (cline.indexOf("200") != -1) {
				Log.i(GameView.TAG, "send assert success.");
				new File(mAssertFilePath).delete();// must
			} else {
				Log.i(GameView.TAG, "send assert failed. " + cline);
			}
			os.flush();
			os.close();
			converter.close();
			s.close();
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			new File(mAssertFilePath).delete(); // must
		}
	}
}
