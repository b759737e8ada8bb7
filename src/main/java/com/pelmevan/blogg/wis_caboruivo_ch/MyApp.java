/*
 * Application object that lazily reads two analytics tracker ids from the default shared
 * preferences, falling back to a string resource or to empty text.
 */
package com.pelmevan.blogg.wis_caboruivo_ch;

import android.app.Application;
import android.preference.PreferenceManager;

public class MyApp extends Application {

	private String clientTrackerId;
	private String feedTrackerId;
	
	public String getFeedTrackerId()  {
		// Cached after the first read, so later preference changes are not seen.
		if(feedTrackerId == null) 
			feedTrackerId = PreferenceManager.getDefaultSharedPreferences(this).getString("feedAnalytics", getString(R.string.feed_tracker));
		return feedTrackerId;
	}
	
	public String getClientTrackerId() {
		if (clientTrackerId == null) 
			clientTrackerId = PreferenceManager.getDefaultSharedPreferences(this).getString("clientAnalytics", "");
		return clientTrackerId;
	}		
	
}
