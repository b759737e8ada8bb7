/*
 * Schedules and cancels wakeup alarms that broadcast to FeedSyncReceiver to trigger an RSS sync.
 * Each alarm's PendingIntent is built by createPendingIntent from an action string, which the
 * receiver reads back as the "message" extra. "backgroundsync" is used for the repeating alarm and
 * "syncnow" for a one-time alarm 30 seconds out.
 */
package com.pelmevan.blogg.wis_caboruivo_ch;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;

public class Alarms {
	
	
	static void scheduleRSSSync(Context context) {

		Boolean ISAUTOUPDATE = 
			        PreferenceManager.getDefaultSharedPreferences(context)
			            .getBoolean(context.getString(R.string.prefkey_autoupdate), true);


				// Scheduling happens only when auto update is on, which is the default. The
				// interval preference is kept as a string of seconds, default "3600".
				if(ISAUTOUPDATE) {
					int sec = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				            .getString(context.getString(R.string.prefkey_updateinterval), "3600") );
					
					setRepeatAlarm(context,sec,"backgroundsync");
				}
		
	}
	
	 static void scheduleUpdateNowSync(Context context) {
		 Alarms.setOneTimeAlarm(context , 30, "syncnow");
	 }
	
   static void cancel(Context context) {
	   
	   AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);	   
       PendingIntent pendingIntent = createPendingIntent(context,"backgroundsync");  
       // Cancelling needs an equal PendingIntent, which the same action string recreates, so only
       // the repeating backgroundsync alarm is cancelled here.
       am.cancel(pendingIntent);	
       pendingIntent.cancel();
   }
   

   
	public static void setOneTimeAlarm(Context context, int sec, String message) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		PendingIntent pendingIntent = createPendingIntent(context, message);
		
		// Wakeup device and fire alarm 
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (sec*1000), pendingIntent);
	}
	
	public static void setRepeatAlarm(Context context,int sec,String action) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		PendingIntent pendingIntent = createPendingIntent(context,action);
		
		// Multiplying as long keeps the millisecond value from overflowing. With 3600 seconds the
		// first alarm fires 3,600,000 ms from now and then roughly hourly, since the system may
		// shift inexact repeats.
		am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (sec*1000L), sec*1000L,pendingIntent);
	}
	
	private static PendingIntent createPendingIntent(Context context,String action) {
		
		Intent i = new Intent(context, FeedSyncReceiver.class);
		i.putExtra("message", action);
		
		// The action's hash is the request code, so each action gets its own PendingIntent, and
		// FLAG_UPDATE_CURRENT replaces the extras of an existing one instead of making another.
		return PendingIntent.getBroadcast(context, action.hashCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
