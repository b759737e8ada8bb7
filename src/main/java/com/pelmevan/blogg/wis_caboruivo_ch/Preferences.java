/*
 * Shows the app's settings screen from an XML resource and reacts to edits. Outside debug mode,
 * five debug-only entries are removed; in debug mode, three of them get summaries showing their
 * stored values. While the screen is resumed it listens for changes, rescheduling or cancelling
 * the background sync alarms, or inserting dummy posts into the local database.
 */
package com.pelmevan.blogg.wis_caboruivo_ch;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.pelmevan.blogg.Data.DataHelper;

import java.util.Date;

public class Preferences extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		
		// hvis vi ikke i debug-mode skall vi bare bruke noen få av settings-verdiene og derfor fjerne en del av settings
		if(sharedPreferences.getBoolean(getString(R.string.prefkey_debugmode), false) == false) {
			// Removing entries from the screen only hides them; their stored values stay in shared
			// preferences and are still read elsewhere.
			Preference pref1 = findPreference(getString(R.string.prefkey_IsFirstRun));
			Preference pref2 = findPreference(getString(R.string.prefkey_FillWidthDummyContent)); 
			Preference pref3 = findPreference(getString(R.string.prefkey_updateinterval)); 
			Preference pref4 = findPreference(getString(R.string.prefkey_credsRatio));  
			Preference pref5 = findPreference(getString(R.string.prefkey_lastpostphone)); 
			
			PreferenceScreen preferenceScreen = this.getPreferenceScreen();
			preferenceScreen.removePreference(pref1);
			preferenceScreen.removePreference(pref2);
			preferenceScreen.removePreference(pref3);
			preferenceScreen.removePreference(pref4);
			preferenceScreen.removePreference(pref5);
		} else {
			// The casts require these three entries to be text-edit preferences in the XML; their
			// values are stored as strings, so each summary appends a unit to the raw text, e.g.
			// "3600" shows as "3600 seconds".
			EditTextPreference p = (EditTextPreference) findPreference(getString(R.string.prefkey_credsRatio));
			p.setSummary(sharedPreferences.getString(getString(R.string.prefkey_credsRatio),"30")+"%");
			p = (EditTextPreference) findPreference(getString(R.string.prefkey_lastpostphone));
			// This key holds the Unix time in seconds before which InitialSetup.CheckUpgrades
			// skips fetching new settings.
			p.setSummary(sharedPreferences.getString(getString(R.string.prefkey_lastpostphone),"0")+" uts");
			p = (EditTextPreference) findPreference(getString(R.string.prefkey_updateinterval));
			p.setSummary(sharedPreferences.getString(getString(R.string.prefkey_updateinterval),"3600")+" seconds");
		} 
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set up a listener whenever a key changes
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregister the key-change listener
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	private boolean isActivated() {
		return sharedPreferences.getBoolean(
				getString(R.string.prefkey_autoupdate), false);
	}

	private void scheduleRssSync() {
        // Cancels and then schedules the sync alarms, in the same order InitialSetup.SetupSync
        // uses.
        Alarms.cancel(getApplicationContext());
        Alarms.scheduleRSSSync(getApplicationContext());
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Turning auto-update on schedules the sync and turning it off cancels it; an interval
		// change reschedules only when auto-update is on.
		if (key.equals(getString(R.string.prefkey_autoupdate))) {
			if (isActivated()) {
				scheduleRssSync();
			} else {
                Alarms.cancel(getApplicationContext());
			}
		} else if (key.equals(getString(R.string.prefkey_updateinterval))) {
			if (isActivated()) {
				scheduleRssSync();
			}
		} else if (key.equals(getString(R.string.prefkey_FillWidthDummyContent))) {
			// Runs on every change of this key, whether it is switched on or off.
			FillWithDummyContent();
		}
	}
	
	/**
	 * Adds or updates five dummy posts dated today at hours 1 to 5, reusing one Date whose minutes
	 * and seconds keep the current time; at 14:37 they get 01:37 to 05:37.
	 */
	public void FillWithDummyContent() {
		DataHelper helper = DataHelper.getDataHelper(this);
		Date start = new Date();
		start.setHours(1);
		helper.addOrUpdatePost("Dummy Title 1", "Dummy content 1", "http://dummy.link/1", "Dummy cat 1", start, "Full Dummy content 1");
		start.setHours(2);
		helper.addOrUpdatePost("Dummy Title 2", "Dummy content 2", "http://dummy.link/2", "Dummy cat 2", start, "Full Dummy content 2");
		start.setHours(3);
		helper.addOrUpdatePost("Dummy Title 3", "Dummy content 3", "http://dummy.link/3", "Dummy cat 3", start, "Full Dummy content 3");
		start.setHours(4);
		helper.addOrUpdatePost("Dummy Title 4", "Dummy content 4", "http://dummy.link/4", "Dummy cat 4", start, "Full Dummy content 4");
		start.setHours(5);
		helper.addOrUpdatePost("Dummy Title 5", "Dummy content 5", "http://dummy.link/5", "Dummy cat 5", start, "Full Dummy content 5");
	}
}
