// Stand-in for the old AdMob SDK's AdView (no registry serves that SDK, and ads are not rebuilt):
// an empty banner view that shows no ad and fetches nothing; it keeps its ad unit and the last request.
package com.google.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
	private final String adUnitId;
	private AdRequest request;

	/**
	 * Ignores adSize, which sizes the real banner.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		this.request = request;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public AdRequest getAdRequest() {
		return request;
	}
}
