/*
 * Sends messages to the Android log under one fixed tag. Log writes at info level only when the
 * debug preference is on, which defaults to off, while e always writes at error level.
 */
package com.pelmevan.blogg.Data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelmevan.blogg.wis_caboruivo_ch.R;

public class Logger {
	private static boolean IsDebugMode(Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean debugMode = preferences.getBoolean(context.getString(R.string.prefkey_debugmode), false);
		return debugMode;
	}
	
	public static void Log(Context context, String message){
		if(IsDebugMode(context)){
			android.util.Log.i("MobilizeBlogReader", message);
		}
	}
	
	public static void e(String message){
		android.util.Log.e("MobilizeBlogReader", message);
	}
}
