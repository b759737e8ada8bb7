package com.pelmevan.blogg.wis_caboruivo_ch;

import android.app.Activity;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

// Extends the basic app-activity with some specific functions for this app
public class MyActivity extends Activity {

	MyApp app;
	GoogleAnalyticsTracker clientTracker;
	GoogleAnalyticsTracker feedTracker;
	
	// Should be called in inheriting class in oncreate() method
	public void MyInit() {
		app = ((MyApp)getApplicationContext());
		feedTracker = GoogleAnalyticsTracker.getInstance();
		feedTracker.start(app.getFeedTrackerId(), this);
		// MyApp returns "" rather than null when no client id is set, so this tracker is always
		// created. The length checks below decide whether it is used.
		if(app.getClientTrackerId() != null) {
			clientTracker = new GoogleAnalyticsTracker();
			clientTracker.start(app.getClientTrackerId(), this);
		}
	}
	
	// Set page for tracking
	public void TrackView(String page) {
		feedTracker.trackPageView(page);
		if(app.getClientTrackerId().length() > 0)
			clientTracker.trackPageView(page);
	}
	
	// Should be called from inheriting class in onDestroy() method
	protected void MyDispatch() {
		super.onDestroy();
		// Send the collected analytics data
	    feedTracker.dispatch();
	    if(app.getClientTrackerId().length() > 0)
	    	clientTracker.dispatch();
	}
	
	@Override
	protected void onDestroy() {
	    // Both trackers are stopped after the base class is destroyed; the client tracker is
	    // stopped only when a client id is set.
	    super.onDestroy();
	    feedTracker.stop();
	    if(app.getClientTrackerId().length() > 0)
	    	clientTracker.stop();
	  }
}
