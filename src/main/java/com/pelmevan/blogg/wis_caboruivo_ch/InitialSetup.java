package com.pelmevan.blogg.wis_caboruivo_ch;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.pelmevan.blogg.Data.MobilizeAPI;

public class InitialSetup {
	
	public static boolean IsFirstTime() {
		// TODO har bruker logget in tidligere?
		return true;
	}
	
	// cancels and re-schedules the background rss-update
	public static void SetupSync(Context context) {
		Alarms.cancel(context);
		Alarms.scheduleRSSSync(context);
	}
	
	// schedules a manuel sync-now
	public static void syncnow(Context context) {  
		Alarms.scheduleUpdateNowSync(context);
	}


	// dette regnes som tiden nå
	public static Integer ThisSeconds() {
		// Epoch seconds cast to int; all postpone times use this same scale.
		return  (int) (System.currentTimeMillis() / 1000L);
	}
	
	private static void FetchNewSettings(Context context) {
		// Get data
		MobilizeAPI.Instans(context).fetchAndSaveNewData();
	}
	
	// Sjekker om vi skal oppgradere denne programme til en ny versjon
	public static void CheckUpgrades(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Er det på tide å sjekke?
		Integer lastUpdateChecked = Integer.parseInt(prefs.getString(context.getString(R.string.prefkey_lastpostphone), "0"));
		// The stored value is the earliest time, in epoch seconds, for the next check, not the
		// time of the last one. With nothing stored it reads "0", so the first call always
		// fetches.
		if(ThisSeconds() >= lastUpdateChecked) {
			FetchNewSettings(context);
			// Pushes the next fetch 3600 s ahead, so calls within that hour skip the fetch but
			// still compare versions below.
			postphone(context, 60*60); // postphone next check 1 hour ahead in the future
		}
		
		// Sjekk nye settings om vi har en ny versjon av programmet?
		SharedPreferences settings = MobilizeAPI.Instans(context).LoadSettings();
		int versionNumber = MobilizeAPI.Instans(context).getVersionNumber();
		String versionName = MobilizeAPI.Instans(context).getVersionName();
		int availibleVersionCode = settings.getInt("availibleVersionCode", 0);
		String availibleVersionName = settings.getString("availibleVersionName", "1.0.0");
		String updateUrl = settings.getString("updateAppURL", "");
	
		// Only the integer codes decide; the names appear only in the message. With no saved
		// settings the available code is 0, so no notice is shown.
		if(versionNumber < availibleVersionCode) {
			versionMessage(context, String.format(context.getString(R.string.updatedialog), versionName, availibleVersionName), updateUrl);
		}
	}
	
	// Notification that indicates that a newer version of the App exists.
	private static void versionMessage(Context context, String msg, String downloadUrl) {
		 /** Creating an Intent that Opens a URL */
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri. parse(downloadUrl));
		 
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		 
		 /** Creating Pending Intents, It allows you to send Intents */
		PendingIntent pending_intent = PendingIntent.getActivity (context, 0, intent, 0);
		 
		/** Creating Notification */
		Notification notification = new Notification(R.drawable.icon, msg, System.currentTimeMillis());
		 
		/** flags of Notification */
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// The notice is dismissed once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_ALL;
		 
		/** Displaying Notification*/
		notification.setLatestEventInfo(context, context.getString(R.string.app_name), msg, pending_intent);
		
	    // The fixed id 2 makes a later update notice replace the earlier one instead of stacking.
	    mNotificationManager.notify(2, notification);
	}
	
	private static void postphone(Context context, int seconds) {
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
		Integer newTime = ThisSeconds() + seconds;
		// Stored as a string because it is read back with getString and parseInt; an int stored
		// here would make that getString call throw.
		e.putString(context.getString(R.string.prefkey_lastpostphone), newTime.toString());
		e.commit();
	}

}
