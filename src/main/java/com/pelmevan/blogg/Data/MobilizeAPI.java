package com.pelmevan.blogg.Data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.pelmevan.blogg.wis_caboruivo_ch.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches remote settings as JSON and mirrors the listed keys into the "feed.nu" preferences file.
 */
public class MobilizeAPI {
	Context context;
	String PREFS_NAME = "feed.nu";
	
	public MobilizeAPI(Context context) {
		this.context = context;
	}	
	
	/**
	 * Returns a new instance on every call.
	 */
	public static MobilizeAPI Instans(Context context){
		return new MobilizeAPI(context);
	}
	
	public void fetchAndSaveNewData(){		
		try{
			//format the url
			String url = String.format(context.getString(R.string.settingsurl), getVersionNumber(), getVersionName(), getPackageName(), context.getString(R.string.admin_email));		
	    	    	
	        URL u = new URL(url);
	
	        // read the response
	        BufferedReader rd = new BufferedReader(new InputStreamReader(u.openStream()));	          
	        StringBuffer result = new StringBuffer();
	        String line;    
	      
	        try {
	        	while ((line = rd.readLine()) != null) {
	        		// Each line is trimmed and joined with no separator. Whitespace between JSON
	        		// tokens is harmless, but line breaks inside string values are lost.
	        		result.append(line.trim());
	        	}
	        } finally {
	        	rd.close();
	        }
	        
	        //Process response
	        JSONObject json = new JSONObject(result.toString());
	
	        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
	        SharedPreferences.Editor editor = settings.edit();
	        	        
	        // A listed key missing from the response is removed, so stored values always match the
	        // latest response. Keys that are not listed are ignored.
	        for (String setting : context.getResources().getStringArray(R.array.string_settings)) {
	            if (json.has(setting)) {
	                editor.putString(setting, json.getString(setting));
	            } else {
	                editor.remove(setting);
	            }
	        }
	
	        for (String setting : context.getResources().getStringArray(R.array.int_settings)) {
	            if (json.has(setting)) {
	                // A value of the wrong type throws here. That skips commit, so none of the
	                // settings from this fetch are saved.
	                editor.putInt(setting, json.getInt(setting));
	            } else {
	                editor.remove(setting);
	            }
	        }
	
	        for (String setting : context.getResources()
	                .getStringArray(R.array.bool_settings)) {
	            if (json.has(setting)) {
	                editor.putBoolean(setting, json.getBoolean(setting));
	            } else {
	                editor.remove(setting);
	            }
	        }
	        editor.commit();		
		}catch(Exception ex){
			// Failures are only visible when debug mode is on.
			Logger.Log(context, "could not check for new data: " + ex.getMessage());
		}
	}
	
	public SharedPreferences LoadSettings(){
		return context.getSharedPreferences(PREFS_NAME, 0);		
	}
	
	/**
	 * Returns 0 if the package lookup fails.
	 */
	public int getVersionNumber(){
		int verCode = 0;
		try {
			verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		 
		return verCode;
	}
	
	public String getVersionName(){
		String verName = "1.0.0";
		try {
			verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
				
		return verName;
	}
	
	public String getPackageName(){
		return context.getPackageName();
	}	
	
}
