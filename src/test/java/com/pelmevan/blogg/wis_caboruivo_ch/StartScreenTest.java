/*
 * Covers StartScreen's buttons, the ad banner that StartScreen, ShowDescription and FeedList put
 * in their adContainer, and the debug-only screenshot menu item. Ads are steered through the
 * SharedPreferences returned by MobilizeAPI.LoadSettings, which can hold a client ad unit, a
 * credsRatio and a flag that disables ads.
 */
package com.pelmevan.blogg.wis_caboruivo_ch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.pelmevan.blogg.Data.MobilizeAPI;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

public class StartScreenTest extends AppTestCase {

	private StartScreen open() {
		return Robolectric.buildActivity(StartScreen.class).setup().get();
	}

	@Test
	public void theStartButtonAndTheHeaderOpenTheList() throws Exception {
		StartScreen start = open();
		start.findViewById(R.id.btnStartReading).performClick();
		assertEquals(FeedList.class, nextStarted(start));
		start.findViewById(R.id.HeaderButton).performClick();
		assertEquals(FeedList.class, nextStarted(start));
	}

	@Test
	public void screensShowABannerUnlessTheSettingsDisableAds() throws Exception {
		ViewGroup ads = (ViewGroup) open().findViewById(R.id.adContainer);
		MyAdMob banner = (MyAdMob) ads.getChildAt(0);
		// With no stored settings, the start screen's banner uses the feed description as its only
		// keyword and the feed publisher's unit.
		assertEquals(Collections.singleton(app.getString(R.string.feedDescription)), banner.getAdRequest().getKeywords());
		assertEquals(app.getString(R.string.feed_publisher), banner.getAdUnitId());

		SharedPreferences settings = MobilizeAPI.Instans(app).LoadSettings();
		// With a client unit and a credsRatio of 0, the banners below are expected to use the
		// client unit.
		settings.edit().putString("clientAdmobCode", "client").putInt("credsRatio", 0).commit();
		int id = addArticle("Hello", 1);
		ShowDescription article = Robolectric.buildActivity(ShowDescription.class, articleIntent(id)).setup().get();
		banner = (MyAdMob) ((ViewGroup) article.findViewById(R.id.adContainer)).getChildAt(0);
		// On an article, the keyword is the title and the description joined by a space.
		assertEquals(Collections.singleton("Hello About Hello"), banner.getAdRequest().getKeywords());
		assertEquals("client", banner.getAdUnitId());
		addArticle("Newer", 2);
		banner = (MyAdMob) ((ViewGroup) openList().findViewById(R.id.adContainer)).getChildAt(0);
		// FeedList takes its keyword from the newest article, Newer.
		assertEquals(Collections.singleton("Newer About Newer"), banner.getAdRequest().getKeywords());

		// With credsRatio 100 and ads disabled, getAdUnitId gives the feed publisher's unit and
		// the start screen adds no banner.
		settings.edit().putInt("credsRatio", 100).putBoolean("disableAds", true).commit();
		assertEquals(app.getString(R.string.feed_publisher), MyAdMob.getAdUnitId(article));
		assertEquals(0, ((ViewGroup) open().findViewById(R.id.adContainer)).getChildCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void screenshotIsOnlyOfferedInDebugModeAndSavesAPicture() throws Exception {
		StartScreen start = open();
		// The menu is built by hand so the visibility set in onPrepareOptionsMenu can be checked
		// while debug mode is off.
		RoboMenu menu = new RoboMenu(start);
		start.onCreateOptionsMenu(menu);
		start.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.Screenshot).isVisible());

		setPref(R.string.prefkey_debugmode, true);
		// Debug mode is turned on only just before the click; the screenshot is saved in the app's
		// files directory as screenshot-*.png, and the first log message ends with its path.
		shadowOf(start).clickMenuItem(R.id.Screenshot);
		File[] files = app.getFilesDir().listFiles((dir, name) -> name.startsWith("screenshot-") && name.endsWith(".png"));
		assertEquals(1, files.length);
		assertTrue(files[0].length() > 0);
		assertTrue(ShadowLog.getLogsForTag("MobilizeBlogReader").get(0).msg.endsWith(files[0].getPath()));
	}
}
