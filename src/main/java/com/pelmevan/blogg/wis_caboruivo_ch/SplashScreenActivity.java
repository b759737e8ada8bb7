package com.pelmevan.blogg.wis_caboruivo_ch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;

import com.pelmevan.blogg.RSS.RSSSync;

/**
 * Syncs on a background thread, then opens the configured first screen and closes itself.
 */
public class SplashScreenActivity extends MyActivity {
	private Context scope = this;

	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  
	  setContentView(R.layout.splash);
	  
	  MyInit();

	  TrackView("/"+ getPackageName() + "/Splash");

	  // Sync runs off the UI thread. The finally block opens the next screen even when sync
	  // throws.
	  new Thread() {
		public void run() {
		  try {
			super.run();
			
			// Both branches sync the same way. The first-run flag is cleared only after the sync
			// returns, so a sync that throws leaves it set.
			if (isFirstRun()) {
			  StartThread(true, true);
			  
			  //Set so we know we are not doing a first run any more.
			  SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(scope);
			  Editor editor = settings.edit();
			  editor.putBoolean(getString(R.string.prefkey_IsFirstRun), false);
			  editor.commit();
			} else {
			  StartThread(true, true);
			}

			
		  } catch (Exception e) {
			System.out.println("EXc=" + e);
		  } finally {
			MyDispatch();
			// "postslist" opens FeedList, and any other value opens StartScreen.
			if(getString(R.string.view_after_loading).equals("postslist")){
				startActivity(new Intent(SplashScreenActivity.this, FeedList.class));
			} else { 
				startActivity(new Intent(SplashScreenActivity.this, StartScreen.class));
			}
				
			SplashScreenActivity.this.finish();
		  }
		}
	  }.start();
	}
	
	/**
	 * Starts the different threads, change what runs and what does not.
	 * @param syncFeeds true would sync with feeds
	 * @param checkUpgrades true would call the check upgrades method
	 */
	private void StartThread(Boolean syncFeeds, Boolean checkUpgrades) {
		if (syncFeeds){
			RSSSync.InitialSync(SplashScreenActivity.this);
		}
	  	if (checkUpgrades) {
	  		InitialSetup.CheckUpgrades(SplashScreenActivity.this);
	  	}
	}

	/**
	 * Check to see if this is the first run of the package
	 */
	private Boolean isFirstRun() {
	  SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
	  // A missing key counts as a first run.
	  return settings.getBoolean(getString(R.string.prefkey_IsFirstRun), true);
	}

  }
