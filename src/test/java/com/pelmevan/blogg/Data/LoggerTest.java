package com.pelmevan.blogg.Data;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.pelmevan.blogg.wis_caboruivo_ch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

	@Test
	public void writesOnlyInDebugMode() {
		android.content.Context context = RuntimeEnvironment.getApplication();
		Logger.Log(context, "quiet");
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.prefkey_debugmode), true).commit();
		Logger.Log(context, "loud");
		assertEquals(1, ShadowLog.getLogsForTag("MobilizeBlogReader").size());
		assertEquals("loud", ShadowLog.getLogsForTag("MobilizeBlogReader").get(0).msg);
	}
}
