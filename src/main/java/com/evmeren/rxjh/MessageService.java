/*
 * Background service that posts scheduled local notifications. A start intent carries the list and
 * the storage path as extras. A sticky restart with no intent or no extras instead reloads the
 * list from the push file under sdPath, through InitresView and MainActivity.getNotificationList.
 * setNotification clears posted notifications and starts one MessageThread, which every 2 seconds
 * compares GMT+9 time with each entry. It posts when hour, minute and weekday match and the app is
 * not in the foreground, and onDestroy clears the thread's run flag.
 */
package com.evmeren.rxjh;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.altaren.yulgang.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;

public class MessageService extends Service {

	public static  final  String TAG="RXJH_Message_Server";
	private ArrayList <LocalNotification> localNotificationList = null;
	private String sdPath = "";
	private MessageThread messageThread = null;
	/**
	 * Each posted notification takes this ID and then increments it, so later notifications do not
	 * replace earlier ones.
	 */
	private int messageNotificationID = 1000;
	private NotificationManager messageNotificatioManager = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "MessageService.onCreate");
		// a sticky restart gets no intent: autoStart reads the push file from here
		sdPath = getExternalFilesDir("").getAbsolutePath();
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand start by intent");
		

		// While a thread exists, later start commands are ignored, new lists included, until
		// stopMessageThread clears it.
		if( messageThread != null ) {
			Log.i(TAG, "messageThread not null, return");
			return START_STICKY;
		}
		
		if(intent==null)
		{
			autoStart();
		}
		else
		{
			Bundle extras  = intent.getExtras();
			
			if(extras==null)
				autoStart();
			else
			{
				ArrayList <LocalNotification> notificationList = extras.getParcelableArrayList("LocalNotificationList");
				// Replaces the path set in onCreate with the one the sender supplied.
				sdPath = (String) (Object) extras.getParcelable("sdPath");
				
				// An empty or missing list starts no thread, so a later start command can still
				// set one.
				if( notificationList == null || notificationList.size() == 0 ) {
					
				} else {
					setNotification(notificationList);
					super.onStartCommand(intent, flags, startId);
				}
			}
		}
		
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		Log.i(TAG, "MessageService.onDestroy");
		stopMessageThread();
	}
	
	public void autoStart()
	{
		Log.i(TAG, "onStartCommand auto start");
		try
		{
			// A null result is treated as a missing file; IO and JSON errors are only printed,
			// leaving no thread running.
			String jsonString = InitresView.readPushService(this.sdPath);
			
			Log.i(TAG, "auto start jsonString:"+jsonString);
			if(jsonString != null)
			{
				try
				{
					ArrayList <LocalNotification> notificationList = MainActivity.getNotificationList(jsonString);
					if(notificationList != null && notificationList.size() != 0)
					{
						setNotification(notificationList);
					}
					else
					{
						Log.i(TAG, "autoStart list is null or empty");
					}
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			}
			else
				Log.i(TAG, "autoStart jsonString is null. File not found.");
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Posted notifications are cancelled before the new thread starts, and the thread reads this
	 * same list object, not a copy.
	 */
	public void setNotification( ArrayList <LocalNotification> notificationList) {
		if( notificationList == null || notificationList.size() == 0 ) {
			
		} else {
			Log.i(TAG, "MessageService.setNotification");
			localNotificationList = notificationList;
			
			messageNotificatioManager  = 
	        		(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	        messageNotificatioManager.cancelAll();
	        
	        messageThread = new MessageThread();
	        messageThread.isRunning = true;
	        messageThread.start();
		}
	}
	
	/**
	 * Clearing isRunning ends the thread's loop at its next check; the manager is touched only
	 * when a thread existed, since setNotification sets the two together.
	 */
	public void stopMessageThread( ) {
		if( messageThread != null ) {
			messageThread.isRunning = false;
			messageNotificatioManager.cancelAll();
		}
		
		messageThread = null;
	}
	
	/**
	 * True only when a process named after this package has foreground importance; a null process
	 * list counts as not running.
	 */
	public boolean checkGameIsRunning() {
		
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				  .getSystemService(Context.ACTIVITY_SERVICE);
	    
		String packageName = getApplicationContext().getPackageName();
	
	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
	      .getRunningAppProcesses();
	    
	    if (appProcesses == null)
	      return false;
	
	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	      if (appProcess.processName.equals(packageName)
	              && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	            return true;
	        }
	    }
	    return false;
	}

	class MessageThread extends Thread {
		
		public boolean isRunning = true;
		
	    @Override
		public void run() {
	        // Polls every 2 seconds in GMT+9. A matching minute is seen about 30 times, and isSend
	        // keeps each entry to one notification in it. isSend is reset once the minute has
	        // passed, so the entry fires again on its next matching day.
	        while(isRunning) {
	        	
	        	if( localNotificationList == null ) { 
	        		return ;
	        	}
	        	
	        	try {
	        		if( localNotificationList.size() == 0 ) {
	        			return ;
	        		}
	        		
	        		Thread.sleep(2000);
	        		// Fields are read in GMT+9 whatever the device zone, so a clock at 00:30 UTC
	        		// reads as hour 9, minute 30.
	        		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+9"));
	        		
					for( int ii = 0; ii < localNotificationList.size(); ii++) {
						LocalNotification localNotification = localNotificationList.get(ii);
						if( cal.get(Calendar.HOUR_OF_DAY) != localNotification.hour
								|| cal.get(Calendar.MINUTE) != localNotification.min ) {
							localNotification.isSend = 0;
						}
						
						// DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so checkWeekday is given 0
						// to 6.
						if( cal.get(Calendar.HOUR_OF_DAY)  == localNotification.hour 
								&& cal.get(Calendar.MINUTE) == localNotification.min 
								&& localNotification.isSend == 0 
								&& localNotification.checkWeekday(cal.get(Calendar.DAY_OF_WEEK)-1)
								&& checkGameIsRunning() == false ) {
							
							Log.i(TAG, "MessageService.MessageThread.notify");
							localNotification.isSend = 1;
							
							Notification notification = new Notification.Builder(MessageService.this)
							.setDefaults(Notification.DEFAULT_ALL).setSmallIcon(R.drawable.ic_launcher)
							.setContentTitle(localNotification.title)
							.setContentText(localNotification.msg)
							.setContentIntent(
							PendingIntent.getActivity(MessageService.this, 0,
							new Intent(MessageService.this,  MainActivity.class), 0)).setAutoCancel(true)
							.getNotification();
							
							messageNotificatioManager.notify(messageNotificationID, notification);
							
							if( (messageNotificationID + 1) > java.lang.Integer.MAX_VALUE ) {
								messageNotificationID = 1000;
							} else {
								messageNotificationID++;
							}
						}
					}
				} catch (Exception e) {
					// An error in one pass is printed and the loop carries on with the next poll.
					e.printStackTrace();
				}
	            
	        }
	    }
	}
}
