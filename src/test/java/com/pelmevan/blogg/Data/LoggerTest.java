/*
 * Checks that Logger.Log writes under the MobilizeBlogReader tag only after the debug-mode
 * preference has been turned on.
 */
package com.pelmevan.blogg.Data;

import static org.junit.Assert.assertEquals;

import com.pelmevan.blogg.wis_caboruivo_ch.AppTestCase;
import com.pelmevan.blogg.wis_caboruivo_ch.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class LoggerTest extends AppTestCase {

	@Test
	public void writesOnlyInDebugMode() {
		// Debug mode is off in a fresh app, so this message must not appear; the count of one
		// below shows it was dropped.
		Logger.Log(app, "quiet");
		setPref(R.string.prefkey_debugmode, true);
		Logger.Log(app, "loud");
		assertEquals(1, ShadowLog.getLogsForTag("MobilizeBlogReader").size());
		assertEquals("loud", ShadowLog.getLogsForTag("MobilizeBlogReader").get(0).msg);
	}
}
