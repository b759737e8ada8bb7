package com.pelmevan.blogg.RSS;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.pelmevan.blogg.Data.DataHelper;
import com.pelmevan.blogg.Data.Logger;
import com.pelmevan.blogg.wis_caboruivo_ch.FeedList;
import com.pelmevan.blogg.wis_caboruivo_ch.InitialSetup;
import com.pelmevan.blogg.wis_caboruivo_ch.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RSSSync {
	/**
	 * Returns false only when loadBlogs throws; fetch errors are caught inside loadBlogs and still
	 * count as working.
	 */
	public static Boolean InitialSync( Context context ) {

		Logger.Log(context, "Initial rss sync...");
		Boolean wasWorking = true;
		try
		{
		  loadBlogs(context);	
		}
		catch(Exception ex)
		{
		  Logger.Log(context, "could not make initial blog sync " + ex.getMessage());
		  wasWorking  = false;
		}
		
		return wasWorking;
	}


	public static void ScheduleSync(Context context) {
		Logger.Log(context, "Schedule rss sync...");
		loadBlogs(context);
	}
	
	
	/**
	 * Fetches every feed in R.array.rssfeeds, saves them, and notifies only when something was
	 * saved and unread items remain.
	 */
	private static void loadBlogs(Context context) {
		List<ArticleList> RSSFeedList = new ArrayList<ArticleList>();

		Logger.Log(context, "Fetching...");

		
		
		// An exception from any feed stops fetching the remaining ones, but feeds already
		// collected below are still saved.
		try {
			if( isOnline(context) ) {
				String[] feedUrls = context.getResources().getStringArray(R.array.rssfeeds);
				
				for(String feedUrl : feedUrls) {
					ArticleList tmpFeed = getFeed(context, feedUrl);
					// Null results and feeds with no articles are dropped, so nothing below sees
					// an empty list from here.
					if (tmpFeed != null && tmpFeed.articles.size() > 0) {
						RSSFeedList.add(tmpFeed);
					}
				}				
			} else { Logger.Log(context, "Internet connection NOT found"); }

		} catch (Exception e) {
			Logger.Log(context, "Kunde inte synca - " + e.getMessage());
		}
		
		Integer articlesSaved = 0;
		
		for(ArticleList al : RSSFeedList ) {
			articlesSaved = articlesSaved + saveFeed(context,al);			
		}
		
		
		if((articlesSaved) > 0) {	
			
			Integer unreadItems = DataHelper.getDataHelper(context).countUnreadtems();
			
			if (unreadItems > 0) {
				showMessage(context,context.getString(R.string.app_name), String.format(context.getString(R.string.new_items), unreadItems.toString() ));
			}
		}
	}


	/**
	 * A missing active network makes info null; that and any other failure read as offline.
	 */
	public static boolean isOnline(Context context) {
		boolean result = false;
		try {
	    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo info = cm.getActiveNetworkInfo();
	        result = info.isConnectedOrConnecting();
		} catch( Exception e ) {
			
		}
		return result;
	}


	private static ArticleList getFeed(Context context,String urlToRssFeed) {
	
		ArticleList ac = new RSSHandler().getLatestArticles(urlToRssFeed);
		
		return ac;
		
	}
	
	
	
	/**
	 * Stores the feed's sync interval, reschedules the alarm, then saves each article and returns
	 * how many saves succeeded.
	 */
	private static int saveFeed(Context context, ArticleList al)  {

		DataHelper dh = DataHelper.getDataHelper(context);
		
		
		// A frequency of 3600 is treated as 1, so an hourly feed reporting 3600 syncs once an hour
		// rather than once a second.
		double updateFreq = al.updateFrequncy == 3600 ? 1 : al.updateFrequncy; 

        // 31536000 seconds is 365 days, used when the period matches none of the names below.
        int syncInterval  = 31536000;   

        if (al.updatePeriod.equalsIgnoreCase("daily")) {
        	syncInterval = 24 * 3600;
        } else
        if (al.updatePeriod.equalsIgnoreCase("hourly")) {
        	syncInterval = 3600;
        } else
        if (al.updatePeriod.equalsIgnoreCase("weekly")) {
        	syncInterval = 604800;
        } else
        if (al.updatePeriod.equalsIgnoreCase("monthly")) {
        	// 2635200 seconds is 30.5 days.
        	syncInterval = 2635200;
        }
 
        // Example: "daily" with frequency 2 gives 86400 / 2 = 43200 seconds, every 12 hours.
        double updateIntervalInSeconds = syncInterval / updateFreq;
        
        Integer sIntervalSeconds = (int) updateIntervalInSeconds;
        
		// Save the interval for the next sync 
		
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        
        // Every feed overwrites this key, so the feed saved last decides the interval.
        prefsPrivateEditor.putString(context.getString(R.string.prefkey_updateinterval), sIntervalSeconds.toString() );
        prefsPrivateEditor.commit();
        
        // Setup sync next update interval
        
        InitialSetup.SetupSync(context);
        
		
		int articlesSaved = 0;
		
		if (al != null && al.articles.size() > 0) {
		for(int i = 0 ; i< al.articles.size(); i++) {
			
			String title 			= al.articles.get(i).getTitle();
			String description		= al.articles.get(i).getDescription();
			URL url					= al.articles.get(i).getUrl();
			String category			= al.articles.get(i).getCategory();
			Date pubdate			= al.articles.get(i).getPubDate();
			String encodedcontent   = al.articles.get(i).getEncodedContent();
						
			Logger.Log(context, "Saving/Updating post: " + title);
			
			
			Boolean saveRes = dh.addOrUpdatePost(title, description, url.toString(), category,pubdate, encodedcontent);
			
			if(saveRes) articlesSaved++;
		}
      }else{Logger.Log(context, "no new feeds!"); }

		return articlesSaved;
	}
	
	private static void showMessage(Context context, String title, String message) {
	    NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	   
	    // Open the feed list when the notification is tapped
	    Intent callIntent = new Intent(context, FeedList.class);
	    // FeedList opens when the notification is tapped.
	    PendingIntent notificationIntent = PendingIntent.getActivity(context, 0, callIntent, 0); 
	    Notification notification = new Notification(R.drawable.icon, message, System.currentTimeMillis());
	    
	    notification.flags |= Notification.FLAG_SHOW_LIGHTS;
	    // Tapping the notification also dismisses it.
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    
	    // Use default sound, vibration and lights
	    notification.defaults = Notification.DEFAULT_ALL;
	  
	    notification.setLatestEventInfo(context, title, message, notificationIntent);
	    // A fixed ID makes each new notice replace the previous one instead of stacking.
	    int NOTIFICATION_ID = 1;
	    notificationManager.notify(NOTIFICATION_ID, notification);
	}
}
