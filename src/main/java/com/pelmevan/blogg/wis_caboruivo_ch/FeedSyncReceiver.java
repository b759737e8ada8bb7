/*
 * Receives alarm broadcasts from Alarms and starts an RSS sync on a background thread, for both
 * the repeating and the immediate alarm. The context of the latest broadcast is kept in ctx for
 * the sync and for isOnline.
 */
package com.pelmevan.blogg.wis_caboruivo_ch;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelmevan.blogg.Data.Logger;
import com.pelmevan.blogg.RSS.RSSSync;

public class FeedSyncReceiver extends BroadcastReceiver {
	
	public static final String ACTION_REFRESH_SCHEDULE_ALARM = "com.pelmevan.blogg.wis_caboruivo_ch.ACTION_REFRESH_FEED_ALARM";	
	NotificationManager nm;
	private Context ctx = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ctx = context;
		Logger.Log(ctx, "Repeating alarm triggered");
		String message = intent.getStringExtra("message");
		
		// Both backgroundsync and syncnow lead to the same sync, and any other value does nothing.
		if(message.equals("backgroundsync")) {
			  syncRSS();
		}
		
		if(message.equals("syncnow"))	syncRSS();
	
	};

	private void syncRSS() {
		Logger.Log(ctx, "Syncing rss...");
		final Runnable r = new Runnable() {
            public void run() {
            	RSSSync.ScheduleSync(ctx);
            }
        };
		
		// A new thread keeps RSSSync.ScheduleSync off the main thread, where onReceive runs.
		new Thread(null,r,"MagentoBackground").start();
	}
	
	public boolean isOnline() {		
	    ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = cm.getActiveNetworkInfo();
	    // True only when an active network exists and is connected or connecting. It relies on ctx
	    // having been set by an earlier onReceive.
	    return info != null && info.isConnectedOrConnecting();
}
}
