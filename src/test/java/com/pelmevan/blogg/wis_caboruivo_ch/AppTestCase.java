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

import java.util.Date;
import java.util.function.BooleanSupplier;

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
	protected Application app;
	protected DataHelper dh;
	protected SharedPreferences prefs;

	@Before
	public void freshApp() {
		ReflectionHelpers.setStaticField(DataHelper.class, "dataHelper", null);
		ReflectionHelpers.setStaticField(GoogleAnalyticsTracker.class, "instance", null);
		app = RuntimeEnvironment.getApplication();
		dh = DataHelper.getDataHelper(app);
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	// Stores an article published at noon on the given day of March 2011; returns its id.
	@SuppressWarnings("deprecation")
	protected int addArticle(String title, int day) {
		return (int) dh.insertNewBlog(title, "About " + title, "http://wis.caboruivo.ch/" + day, null,
				new Date(111, 2, day, 12, 0), "<p>" + title + " text</p>");
	}

	protected void setPref(int key, boolean value) {
		prefs.edit().putBoolean(app.getString(key), value).commit();
	}

	// The intent FeedList starts ShowDescription with.
	protected Intent articleIntent(int id) {
		Bundle bundle = new Bundle();
		bundle.putInt("id", id);
		return new Intent(app, ShowDescription.class).putExtra(Intent.EXTRA_INTENT, bundle);
	}

	// FeedList as it opens: its progress dialog is gone once its thread has reported back.
	protected FeedList openList() throws Exception {
		FeedList list = Robolectric.buildActivity(FeedList.class).setup().get();
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return list;
	}

	protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	protected static Class<?> nextStarted(Activity activity) throws ClassNotFoundException {
		return Class.forName(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
