/*
 * Builds an ad banner whose ad unit id is chosen anew on each construction, by a random draw
 * weighed against a stored percentage.
 */
package com.pelmevan.blogg.wis_caboruivo_ch;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.pelmevan.blogg.Data.MobilizeAPI;

import java.util.Date;
import java.util.Random;

public class MyAdMob extends AdView {

	public static String getAdUnitId(Activity activity) {
		SharedPreferences settings = MobilizeAPI.Instans(activity).LoadSettings();
		String clientAdmobCode = settings.getString("clientAdmobCode", "");
		String feedPublisher = settings.getString("feedAdmobCode", activity.getString(R.string.feed_publisher));
		
		// Hvor mye risiko vill brukeren ha med hans inntekter?
		int credsRatio = settings.getInt("credsRatio", 33);  // 33%
		
		// With the default ratio of 33, a draw of 1 to 33 picks the feed code and 34 to 100 the
		// client code; an empty client code always yields the feed code.
		Boolean useClientCreds = getRandomInt(1, 100) <= credsRatio;
		
		if(clientAdmobCode.length() != 0 && !useClientCreds)
			return clientAdmobCode;
		else
			return feedPublisher;
	}
	
	   public MyAdMob(Activity activity, AdSize adSize) {
			super(activity, adSize, getAdUnitId(activity));
			// we use the new colours to disply adds
			setBackgroundColor(getResources().getColor(R.color.admobBackgroundColor));
			setVisibility(View.VISIBLE);
	        setEnabled(true);
	    }
	
	  public static int getRandomInt(int iMin, int iMax)
	    {
		    Date now = new Date();
	        Random random = new Random(now.getTime());
	    	// nextInt(iMax - iMin + 1) gives 0 to iMax - iMin, so for 1 and 100 the result runs
	    	// from 1 to 100.
	    	return random.nextInt(iMax - iMin + 1) + iMin;
	    }
}
