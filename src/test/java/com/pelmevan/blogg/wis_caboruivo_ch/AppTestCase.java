package com.pelmevan.blogg.wis_caboruivo_ch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.pelmevan.blogg.Data.DataHelper;
import com.pelmevan.blogg.RSS.Article;
import com.pelmevan.blogg.RSS.RSSHandlerTest;

import java.io.IOException;
import java.util.Date;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

// What the app's tests share: a fresh database and tracker, stored articles, and waiting for the app's threads.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	// The blog's feed: two posts, updated four times a day (every 21600 s).
	protected static final String BLOG_FEED = String.format(RSSHandlerTest.FEED,
			"<sy:updatePeriod>daily</sy:updatePeriod><sy:updateFrequency>4</sy:updateFrequency>");

	protected Application app;
	protected DataHelper dh;
	protected SharedPreferences prefs;
	protected MockWebServer server;
	// What the blog and the settings service answer; null is "not found".
	protected String feed, settings;
	/**
	 * Proxy settings as they were before this test. They are captured when JUnit builds the
	 * instance for the test, so leaveTheProxyAsFound can restore them.
	 */
	private final String[] proxyFound = { System.getProperty("http.proxyHost"), System.getProperty("http.proxyPort") };

	@Before
	public void freshApp() {
		// Clears both singletons before getDataHelper so they do not carry the previous test's
		// application and data into this one.
		ReflectionHelpers.setStaticField(DataHelper.class, "dataHelper", null);
		ReflectionHelpers.setStaticField(GoogleAnalyticsTracker.class, "instance", null);
		app = RuntimeEnvironment.getApplication();
		dh = DataHelper.getDataHelper(app);
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	// Serves feed and settings on a local server that the app reaches through the JVM's proxy settings.
	protected MockWebServer serve() throws IOException {
		server = new MockWebServer();
		server.setDispatcher(new Dispatcher() {
			public MockResponse dispatch(RecordedRequest request) {
				// Through the proxy, the request line holds the absolute URL, which is how
				// settings calls are told apart; every other request gets the feed.
				String body = request.getRequestLine().contains("http://feed.nu/api/settings?") ? settings : feed;
				return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
			}
		});
		server.start();
		// A JVM-wide proxy sends the app's plain http requests here without changing the URLs they
		// ask for.
		System.setProperty("http.proxyHost", server.getHostName());
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	@After
	public void leaveTheProxyAsFound() throws IOException {
		String[] keys = { "http.proxyHost", "http.proxyPort" };
		for (int i = 0; i < keys.length; i++) {
			// An unset property must be cleared, not set, since System.setProperty throws on a
			// null value.
			if (proxyFound[i] == null) System.clearProperty(keys[i]); else System.setProperty(keys[i], proxyFound[i]);
		}
		if (server != null) server.shutdown();
	}

	// Stores an article published at noon on the given day of March 2011; returns its id.
	@SuppressWarnings("deprecation")
	protected int addArticle(String title, int day) {
		// The deprecated Date constructor counts years from 1900 and months from 0, in local time.
		return (int) dh.insertNewBlog(title, "About " + title, "http://wis.caboruivo.ch/" + day, null,
				new Date(111, 2, day, 12, 0), "<p>" + title + " text</p>");
	}

	protected void setPref(int key, boolean value) {
		// commit rather than apply, so the value is written before the next line reads it.
		prefs.edit().putBoolean(app.getString(key), value).commit();
	}

	// The intent FeedList starts ShowDescription with.
	protected Intent articleIntent(int id) {
		Bundle bundle = new Bundle();
		bundle.putInt("id", id);
		// The id goes inside a Bundle stored under EXTRA_INTENT rather than as a direct int extra.
		return new Intent(app, ShowDescription.class).putExtra(Intent.EXTRA_INTENT, bundle);
	}

	// FeedList as it opens: its progress dialog is gone once its thread has reported back.
	protected FeedList openList() throws Exception {
		FeedList list = Robolectric.buildActivity(FeedList.class).setup().get();
		// Assumes FeedList's progress dialog is the latest dialog created.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return list;
	}

	// The titles FeedList shows, top down.
	protected static String titles(FeedList list) {
		String titles = "";
		for (int i = 0; i < list.getListAdapter().getCount(); i++)
			titles += ((Article) list.getListAdapter().getItem(i)).getTitle() + " ";
		// Titles are joined with spaces, so a title that contains a space reads like two.
		return titles.trim();
	}

	protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about 5 s. Each round drains the main looper so that results
		// posted by background threads are delivered. The assert fails if done never holds.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	protected static Class<?> nextStarted(Activity activity) throws ClassNotFoundException {
		// Pops the next started intent, so each call sees the following start; if nothing was
		// started, getComponent throws NullPointerException.
		return Class.forName(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
