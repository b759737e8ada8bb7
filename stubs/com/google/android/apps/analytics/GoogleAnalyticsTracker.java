// Stand-in for the old Google Analytics SDK's tracker (no registry serves that SDK, and analytics is not rebuilt):
// it sends nothing; it keeps the account it was last started with and the pages tracked.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static GoogleAnalyticsTracker instance;

	private String accountId;
	private final List<String> pages = new ArrayList<String>();

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null)
			instance = new GoogleAnalyticsTracker();
		return instance;
	}

	/**
	 * Context is ignored; the real tracker stores hits through it.
	 */
	public void start(String accountId, Context context) {
		this.accountId = accountId;
	}

	public void trackPageView(String page) {
		pages.add(page);
	}

	public void dispatch() {
	}

	public void stop() {
	}

	public String getAccountId() {
		return accountId;
	}

	public List<String> getTrackedPages() {
		return pages;
	}
}
