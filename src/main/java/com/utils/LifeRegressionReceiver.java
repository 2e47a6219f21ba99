/*
 * Decides, when the broadcast arrives, whether to post a "life is full" notification, using game
 * state that the Cocos2d-x side keeps in the Cocos2dxPrefsFile preferences. onReceive calls
 * checkLifeFull, which applies quiet hours, an in-game flag, a growing gap between pushes and an
 * infinite-life window, then counts regenerated lives; only a true result can post the
 * notification. Each check that returns true stores the push time and raises the push count, so
 * later pushes wait longer.
 */
package com.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.belvatix.starskiller.AppActivity;
import com.belvatix.starskiller.R;

import java.util.Calendar;

public class LifeRegressionReceiver extends BroadcastReceiver {

	public static int MAX_LIFE = 6;
	/**
	 * Fixed id, so a new notification replaces one still showing instead of stacking.
	 */
	public static int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences preferences = context.getSharedPreferences("Cocos2dxPrefsFile",Context.MODE_PRIVATE);
		if(checkLifeFull(preferences)) {
			//生命回复推送
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			int currentapiVersion = Build.VERSION.SDK_INT;
			// API 16 and up uses build(), 11 to 15 uses getNotification(), and below 11 no
			// notification is posted.
			if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
						new Intent(context, AppActivity.class), 0);

				Notification notification = new Notification.Builder(context)
						.setSmallIcon(R.mipmap.ic_launcher)
						.setTicker("Mini Juice: "+"Life is Full")
						.setContentTitle("Life is Full")
						.setContentText("come back to play")
						.setContentIntent(contentIntent)
						.build();
				// Auto-cancel removes the notification once tapped, which opens AppActivity; the
				// default sound is added.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.defaults |= Notification.DEFAULT_SOUND;
				notificationManager.notify(NOTIFICATION_ID, notification);
			}
			else if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
						new Intent(context, AppActivity.class), 0);

				Notification notification = new Notification.Builder(context)
						.setSmallIcon(R.mipmap.ic_launcher)
						.setTicker("Mini Juice: "+"Life is Full")
						.setContentTitle("Life is Full")
						.setContentText("come back to play")
						.setContentIntent(contentIntent).getNotification();
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.defaults |= Notification.DEFAULT_SOUND;
				notificationManager.notify(NOTIFICATION_ID, notification);
			}

		}

	}

	public boolean checkLifeFull(SharedPreferences preferences)
	{
		// Pushes happen only from hour 6 through hour 21 local time; hour 5 or 22 returns false
		// before any preference is read or written.
		int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if(currentHour<6 || currentHour>=22){
			return false;
		}
		// The default is true, so if the game never wrote this key no push is sent.
		if(preferences.getBoolean("ISPLAINGGAME", true))//正在游戏中不推送
			return false;
		
		boolean checkFull=false;
		long currentTime = System.currentTimeMillis() / 1000;
		try {
			int kLifeGenerateInterval = 1800;
			int lastLifeAddTime = preferences.getInt("LAST_LIFE_ADD_TIME",0);
			int userHeart = preferences.getInt("KUserHeart",0);
			long pushTimeLast = Long.valueOf(preferences.getString("LASTPUSHTIME","0"));
			int pushMuchTimes=preferences.getInt("PUSHMUCHTIMES",0);
			//推送
			long pushInterval=0;
			// The wait doubles per earlier push: count 0 gives none, 1 gives 3600 s, 3 gives 4 ×
			// 3600 = 14400 s; count 6 gives 115200 s, above 86400, so it is capped at 89760.
			if(pushMuchTimes!=0){
				int push = (int)Math.pow(2, pushMuchTimes-1);
				System.out.println("checkLifeFull push push "+push);
				pushInterval  = 3600L*push;
				System.out.println("checkLifeFull push pushJG "+pushInterval);
			}
			if(pushInterval>24*3600)
				pushInterval = 89760;
			if(currentTime-pushTimeLast<pushInterval)
			{
				return false;
			}
			//无限生命回复
			int totalInfiniteLife = preferences.getInt("TotalInfiniteLife",0);
			int lastBuyFullLifeTime = preferences.getInt("LastBuyFullLifeTime", 0);
			long timeDiff = currentTime-lastBuyFullLifeTime;
			// While fewer seconds than TotalInfiniteLife have passed since LastBuyFullLifeTime, no
			// push is sent.
			if(timeDiff<totalInfiniteLife)
				return false;

			SharedPreferences.Editor editor = preferences.edit();
			
			// Storing the push time and the raised count here is what lengthens the next wait;
			// commit writes synchronously.
			if(userHeart>=MAX_LIFE){
				checkFull=true;
				editor.putString("LASTPUSHTIME", Long.toString(currentTime));
				editor.putInt("PUSHMUCHTIMES", pushMuchTimes+1);
				editor.commit();
			}
			else
			{
				// One life per 1800 s since the last add: 3 hearts with 4000 s elapsed gives 3 + 2
				// = 5, below 6, so nothing is written and false is returned.
				long regeneratedLives = (currentTime-lastLifeAddTime)/kLifeGenerateInterval;
				long userHeartNow=userHeart+regeneratedLives;

				if(userHeartNow >= MAX_LIFE){
					checkFull=true;
					editor.putString("LASTPUSHTIME", Long.toString(currentTime));
					editor.putInt("PUSHMUCHTIMES", pushMuchTimes+1);
					editor.commit();
				}
			}
		} catch (Exception e) {
			// Any exception, such as a LASTPUSHTIME that Long.valueOf cannot parse, is printed and
			// checkFull stays false.
			e.printStackTrace();
		}
		return checkFull;
	}
	public String deCode(String str){
		return str;
	}
}
