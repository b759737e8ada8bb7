package com.pelmevan.blogg.wis_caboruivo_ch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.pelmevan.blogg.Data.MobilizeAPI;
import com.pelmevan.blogg.RSS.RSSSync;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

public class SyncTest extends AppTestCase {
	/**
	 * Puts a third item, without a pubDate, ahead of the first one.
	 */
	private static final String THREE_POSTS = BLOG_FEED.replaceFirst("<item>",
			"<item><title>Third</title><link>http://blog.example/third</link><description>Short three</description></item><item>");

	private ScheduledAlarm nextAlarm() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static String text(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	// Fires the alarm as AlarmManager would, and waits for FeedSyncReceiver's thread to store the articles.
	private void fire(ScheduledAlarm alarm, String message, int articles) throws Exception {
		// The alarm's intent names the kind of sync in its message extra.
		assertEquals(message, shadowOf(alarm.operation).getSavedIntent().getStringExtra("message"));
		alarm.operation.send();
		// Waits on the row count because the receiver stores articles on another thread.
		idleUntil(() -> dh.countAlltems() == articles);
	}

	@Test
	public void syncNowFromTheListStoresTheFeedOnceAndRefreshesTheList() throws Exception {
		feed = BLOG_FEED;
		serve();
		FeedList list = openList();
		shadowOf(list).clickMenuItem(R.id.sync_now);
		// The progress dialog shows while the sync runs.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Second & last First post", titles(list));

		// Same links but one edited title: the second sync must update that row and add only
		// Third, not duplicate the others.
		feed = THREE_POSTS.replace("First post", "First edit");
		shadowOf(list).clickMenuItem(R.id.sync_now);
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Third Second & last First edit", titles(list));
	}

	@Test
	public void syncNowFromTheStartScreenSetsAOneTimeAlarmThatSyncs() throws Exception {
		feed = BLOG_FEED;
		serve();
		shadowOf(Robolectric.buildActivity(StartScreen.class).setup().get()).clickMenuItem(R.id.sync_now);
		ScheduledAlarm alarm = nextAlarm();
		// Exact equality holds because Robolectric's clock stands still here. Interval 0 means the
		// alarm fires once.
		assertEquals(SystemClock.elapsedRealtime() + 30 * 1000, alarm.getTriggerAtMs());
		assertEquals(0, alarm.getIntervalMs());
		fire(alarm, "syncnow", 2);
	}

	@Test
	public void eachSyncSchedulesTheBackgroundAlarmFromTheFeedAndItSyncs() throws Exception {
		feed = BLOG_FEED;
		serve();
		RSSSync.InitialSync(app);
		// Four updates a day: 86400 / 4 = 21600 s, stored as a string.
		assertEquals("21600", prefs.getString(app.getString(R.string.prefkey_updateinterval), null));
		ScheduledAlarm alarm = nextAlarm();
		// The same interval in milliseconds: 21 600 000.
		assertEquals(21600 * 1000, alarm.getIntervalMs());
		feed = THREE_POSTS;
		fire(alarm, "backgroundsync", 3);
		// Assumes FeedSyncReceiver is the first receiver registered on the application.
		FeedSyncReceiver receiver = (FeedSyncReceiver) shadowOf(app).getRegisteredReceivers().get(0).getBroadcastReceiver();
		assertTrue(receiver.isOnline());
		// No active network makes isOnline false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(receiver.isOnline());
	}

	@Test
	public void aSyncThatSavesArticlesNotifiesTheUnreadCountAndOpensTheList() throws Exception {
		addArticle("Old", 1);
		feed = BLOG_FEED;
		serve();
		RSSSync.InitialSync(app);
		Notification notification = notifications().getNotification(1);
		// The one article stored first plus the feed's two makes 3 unread.
		assertEquals("3 unread articles", text(notification));
		assertEquals(FeedList.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		RSSSync.InitialSync(app);
		// The same object: a sync that saves nothing posts no new notification.
		assertSame(notification, notifications().getNotification(1));
	}

	@Test
	public void remoteSettingsAreFetchedHourlyStoredAndOfferAnUpgrade() throws Exception {
		settings = "{\"availibleVersionCode\": 2, \"availibleVersionName\": \"2.0\","
				+ " \"updateAppURL\": \"http://wis.caboruivo.ch/app.apk\", \"disableAds\": true}";
		serve();
		SharedPreferences stored = MobilizeAPI.Instans(app).LoadSettings();
		stored.edit().putString("clientAdmobCode", "client").commit();
		InitialSetup.CheckUpgrades(app);
		// The parameters and their order are matched exactly.
		assertEquals("GET http://feed.nu/api/settings?versionCode=1&versionName=1.0&package=" + app.getPackageName()
				+ "&email=admin@wis.caboruivo.ch HTTP/1.1", server.takeRequest().getRequestLine());
		assertEquals(2, stored.getInt("availibleVersionCode", 0));
		// A stored reply replaces the settings, so keys the reply lacks are removed.
		assertFalse(stored.contains("clientAdmobCode"));
		Notification notification = notifications().getNotification(2);
		// Version code 2 is above the app's 1, so an upgrade notification with id 2 is posted.
		assertEquals("You have version 1.0, version 2.0 is out", text(notification));
		Intent download = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://wis.caboruivo.ch/app.apk", download.getDataString());
		assertEquals(0, ((ViewGroup) Robolectric.buildActivity(StartScreen.class).setup().get().findViewById(R.id.adContainer)).getChildCount());

		InitialSetup.CheckUpgrades(app);
		// A second check within the hour makes no request.
		assertEquals(1, server.getRequestCount());
		// Setting prefkey_lastpostphone to "0" makes the next check fetch again.
		prefs.edit().putString(app.getString(R.string.prefkey_lastpostphone), "0").commit();
		InitialSetup.CheckUpgrades(app);
		assertEquals(2, server.getRequestCount());
	}
}
