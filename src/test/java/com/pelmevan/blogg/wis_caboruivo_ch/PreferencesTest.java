/*
 * Checks the Preferences screen: which settings appear outside debug mode, how the auto-update and
 * interval settings drive AlarmManager, and that the dummy-content switch fills the database.
 * Settings are changed through the preference objects, and the main looper is then idled so change
 * handlers run before the checks.
 */
package com.pelmevan.blogg.wis_caboruivo_ch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class PreferencesTest extends AppTestCase {

	private Preferences open() {
		return Robolectric.buildActivity(Preferences.class).setup().get();
	}

	@SuppressWarnings("deprecation")
	private Object find(Preferences screen, int key) {
		return screen.findPreference(app.getString(key));
	}

	private void check(Preferences screen, int key, boolean on) {
		((CheckBoxPreference) find(screen, key)).setChecked(on);
		// Runs pending main-thread work so the effects of the change are done before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void debugSettingsAreHiddenOutsideDebugMode() {
		Preferences screen = open();
		assertNotNull(find(screen, R.string.prefkey_hideread));
		// These debug-only keys must be missing while debug mode is off.
		for (int key : new int[] { R.string.prefkey_IsFirstRun, R.string.prefkey_FillWidthDummyContent,
				R.string.prefkey_updateinterval, R.string.prefkey_credsRatio, R.string.prefkey_lastpostphone })
			assertNull(find(screen, key));

		setPref(R.string.prefkey_debugmode, true);
		// A new screen is opened after debug mode is turned on, and the credsRatio entry then
		// shows 30% as its summary.
		assertEquals("30%", ((EditTextPreference) find(open(), R.string.prefkey_credsRatio)).getSummary());
	}

	@Test
	public void autoUpdateSchedulesReschedulesAndCancelsTheBackgroundSync() {
		setPref(R.string.prefkey_debugmode, true);
		Preferences screen = open();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

		check(screen, R.string.prefkey_autoupdate, true);
		// Turning auto-update on schedules a repeating alarm every hour, 3 600 000 ms.
		assertEquals(3600 * 1000, alarms.getNextScheduledAlarm().getIntervalMs());
		((EditTextPreference) find(screen, R.string.prefkey_updateinterval)).setText("60");
		shadowOf(Looper.getMainLooper()).idle();
		// Setting the interval to 60 replaces the alarm rather than adding one: there is still a
		// single alarm, now every 60 000 ms, so the value is taken as seconds.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(60 * 1000, alarms.getNextScheduledAlarm().getIntervalMs());

		check(screen, R.string.prefkey_autoupdate, false);
		// Turning auto-update off leaves no alarm scheduled.
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void fillWithDummyContentAddsFiveArticles() {
		setPref(R.string.prefkey_debugmode, true);
		check(open(), R.string.prefkey_FillWidthDummyContent, true);
		// Exactly five articles are expected after one switch.
		assertEquals(5, dh.countAlltems());
	}
}
