/*
 * Welcome screen that opens the feed list from either the header image or the start button, and
 * may show a banner ad keyed on the feed description. Its menu offers a debug-only screenshot,
 * settings, an immediate sync and an about dialog. The view is tracked after initialisation.
 */
package com.pelmevan.blogg.wis_caboruivo_ch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.pelmevan.blogg.Data.Logger;
import com.pelmevan.blogg.Data.MobilizeAPI;

import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class StartScreen extends MyActivity {

	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  // initView calls setContentView, so it must come after requestWindowFeature; Android
	  // requires window features to be requested before content is set.
	  initView();
	  MyInit();
	  
	  TrackView("/"+ getPackageName() + "/Welcome");

	}

	private void initView() {
		setContentView(R.layout.start_screen);
		
		// Ads are shown unless the stored disableAds setting is true; a missing setting counts as
		// false.
		if(!MobilizeAPI.Instans(StartScreen.this).LoadSettings().getBoolean("disableAds", false)) {
			setupAds();
		}
		
		Button btn = (Button) findViewById(R.id.btnStartReading);
		
		((ImageView) findViewById(R.id.HeaderButton)).setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
			  Intent i = new Intent(view.getContext(), FeedList.class);
			  startActivity(i);
			}
		  });		
		
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			  Intent i = new Intent(v.getContext(), FeedList.class);
			  startActivity(i);
				}
			}
		);
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
	    super.onPrepareOptionsMenu(menu);
	    
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The Screenshot item is hidden unless the debug-mode preference is on; start_menu must
		// contain that item.
		if( !prefs.getBoolean(getString(R.string.prefkey_debugmode), false)) {
		    MenuItem o = menu.findItem(R.id.Screenshot);
		    o.setVisible(false);
		}
		
	    return true;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.start_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean value = false;
		switch (item.getItemId()) {
		case R.id.Screenshot:
			//Take screen shot and post it to the logging system
			ScreenDumper.ScreenShot(this, getWindow(), getWindowManager().getDefaultDisplay());
			value=true;
			break;			
		case R.id.settings:
			showSettings();
			value=true;
			break;
		case R.id.sync_now:
			syncnow();
			value=true;
			break;
		case R.id.about:
			// A NameNotFoundException while building the dialog is only logged, and the item still
			// counts as handled.
			try {
				AboutDialogBuilder.create(this).show();
			} catch (NameNotFoundException e) {
				Logger.Log(this, "Could not create about menu "+e.getMessage());
			}
			value=true;
			break;
		default:
			value = super.onOptionsItemSelected(item);
			break;
		}
		return value;
	}

	/**
	 * POSTs the entity to saveUrl and returns the response body as a stream for the caller to read
	 * and close. URI syntax and network errors propagate through the throws clause.
	 */
	public InputStream Upload(String saveUrl, HttpEntity entity) throws Exception {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(saveUrl);
		httpPost.setHeader("Content-Type","bitmap; charset=utf-8");
		httpPost.setURI(new URI(saveUrl));
		httpPost.setEntity(entity);
		
		HttpResponse httpResponse = httpClient.execute(httpPost);
		
		return httpResponse.getEntity().getContent();
	}

	private void showSettings() {
		Intent settingsActivity = new Intent( getBaseContext(), Preferences.class);
		startActivity(settingsActivity);
	} 

	private void syncnow() {
		// The sync is handed to Alarms instead of running on this thread.
		Alarms.scheduleUpdateNowSync(this);
	}

	private void setupAds() {
		RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adContainer);
		MyAdMob adView = new MyAdMob(this, AdSize.BANNER);
		adContainer.addView(adView);
		AdRequest request = new AdRequest();
		// Uses the feed's description as the single ad keyword, unlike the article screen, which
		// uses the current post's keywords.
		request.addKeyword(getString(R.string.feedDescription));
		request.setTesting(getString(R.string.is_test).equals("true")? true: false);
		adView.loadAd(request);
	}	
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
