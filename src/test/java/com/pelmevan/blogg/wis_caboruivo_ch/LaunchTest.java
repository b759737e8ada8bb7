package com.pelmevan.blogg.wis_caboruivo_ch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.Arrays;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestCase {

	@Test
	public void launchShowsTheSplashThenOpensTheStartScreen() throws Exception {
		// the blog and the settings service answer "not found" here
		MockWebServer server = new MockWebServer();
		server.setDispatcher(new Dispatcher() {
			public MockResponse dispatch(RecordedRequest request) {
				return new MockResponse().setResponseCode(404);
			}
		});
		server.start();
		System.setProperty("http.proxyHost", server.getHostName());
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		try {
			SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
			assertEquals(app.getString(R.string.splash_loading),
					((TextView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
			idleUntil(splash::isFinishing);
			assertEquals(StartScreen.class, nextStarted(splash));
			assertFalse(prefs.getBoolean(app.getString(R.string.prefkey_IsFirstRun), true));
			assertTrue(server.takeRequest().getRequestLine().contains("http://wis.caboruivo.ch/feed/"));
			assertTrue(server.takeRequest().getRequestLine().contains("http://feed.nu/api/settings?versionCode=1&"));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.shutdown();
		}
		StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
		assertEquals(app.getString(R.string.start_reading),
				((Button) start.findViewById(R.id.btnStartReading)).getText().toString());
	}

	@Test
	public void eachScreenTracksItsPageView() throws Exception {
		int id = addArticle("One", 1);
		Robolectric.buildActivity(StartScreen.class).setup();
		Robolectric.buildActivity(FeedList.class).setup();
		Robolectric.buildActivity(ShowDescription.class, articleIntent(id)).setup();
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		String page = "/" + app.getPackageName();
		assertEquals(Arrays.asList(page + "/Welcome", page + "/ArticleList", page + "/Article"), tracker.getTrackedPages());
		assertTrue(tracker.getAccountIds().contains(app.getString(R.string.feed_tracker)));
	}
}
