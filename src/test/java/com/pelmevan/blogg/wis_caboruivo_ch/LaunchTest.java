/*
 * Runs the app's launch path: SplashScreenActivity fetches the blog feed and the settings through
 * the proxy set up by AppTestCase.serve, then finishes and starts StartScreen. The tests check
 * what the launch stores and requests, and that it still goes on when the server cannot be
 * reached. They also check which page views each screen reports to the trackers.
 */
package com.pelmevan.blogg.wis_caboruivo_ch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class LaunchTest extends AppTestCase {

	/**
	 * Waits, up to idleUntil's limit, for the splash to finish, then checks that the next started
	 * activity is StartScreen.
	 */
	private SplashScreenActivity launch() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		idleUntil(splash::isFinishing);
		assertEquals(StartScreen.class, nextStarted(splash));
		return splash;
	}

	@Test
	public void launchShowsTheSplashThenOpensTheStartScreen() throws Exception {
		feed = BLOG_FEED;
		// The settings reply names a client ad unit, which the start screen's banner is expected
		// to use.
		settings = "{\"clientAdmobCode\": \"client\", \"credsRatio\": 0}";
		serve();
		SplashScreenActivity splash = launch();
		assertEquals(app.getString(R.string.splash_loading),
				((TextView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
		// The default of true is passed, so reading false shows the launch wrote the first-run
		// flag.
		assertFalse(prefs.getBoolean(app.getString(R.string.prefkey_IsFirstRun), true));
		// The feed is requested before the settings; takeRequest returns requests in arrival
		// order, and requests sent through a proxy carry the full URL in the request line.
		assertTrue(server.takeRequest().getRequestLine().contains("http://wis.caboruivo.ch/feed/"));
		assertTrue(server.takeRequest().getRequestLine().contains("http://feed.nu/api/settings?versionCode=1&"));
		// Second & last, dated 8 March, lists above First post from 7 March.
		assertEquals("Second & last First post", titles(openList()));

		StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
		assertEquals(app.getString(R.string.start_reading),
				((Button) start.findViewById(R.id.btnStartReading)).getText().toString());
		assertEquals("client", ((MyAdMob) ((ViewGroup) start.findViewById(R.id.adContainer)).getChildAt(0)).getAdUnitId());
	}

	@Test
	public void launchGoesOnWithoutAServer() throws Exception {
		setPref(R.string.prefkey_debugmode, true);
		// The server is started and shut down at once, so the proxy properties point at a port
		// with nothing listening and every request fails.
		serve().shutdown();
		launch();
		// No articles are stored, yet the launch still reaches StartScreen.
		assertEquals(0, dh.countAlltems());
		String log = ShadowLog.getLogsForTag("MobilizeBlogReader").toString();
		assertTrue(log.contains("could not read feed http://wis.caboruivo.ch/feed/"));
		assertTrue(log.contains("could not check for new data"));
	}

	@Test
	public void eachScreenTracksItsPageViewForTheFeedAndTheClient() throws Exception {
		// The client analytics account is stored before StartScreen opens, so the screen has a
		// client tracker to report to.
		prefs.edit().putString("clientAnalytics", "client").commit();
		int id = addArticle("One", 1);
		StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
		Robolectric.buildActivity(FeedList.class).setup();
		Robolectric.buildActivity(ShowDescription.class, articleIntent(id)).setup();
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		String page = "/" + app.getPackageName();
		// The shared tracker records one page per screen in the order they opened, each prefixed
		// with the package name, and is started with the feed account.
		assertEquals(Arrays.asList(page + "/Welcome", page + "/ArticleList", page + "/Article"), tracker.getTrackedPages());
		assertEquals(app.getString(R.string.feed_tracker), tracker.getAccountId());
		assertEquals("client", start.clientTracker.getAccountId());
		// The client tracker records only the Welcome page.
		assertEquals(Arrays.asList(page + "/Welcome"), start.clientTracker.getTrackedPages());
	}
}
