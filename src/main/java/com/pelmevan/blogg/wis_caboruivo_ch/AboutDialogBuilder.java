/*
 * Builds the app's about dialog. The title carries the app name, the body shows the installed
 * version, the about text and optional feed credits, and everything sits in a padded TextView with
 * its links made clickable.
 */
package com.pelmevan.blogg.wis_caboruivo_ch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.widget.TextView;

public class AboutDialogBuilder {

	public static AlertDialog create(Context context) throws PackageManager.NameNotFoundException {
		  String title   = null;
		  String message = null;
		  String version = null;
		  
		  // Throws NameNotFoundException if the package lookup fails, and the caller must handle
		  // it.
		  PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA); 
		  version = packageInfo.versionName;
		  title   = String.format(context.getString(R.string.about_app_title), context.getString(R.string.app_name));
		  version = String.format(context.getString(R.string.version_number), version);
		  message  = context.getString(R.string.about_text);
		  
		  String feedDescription = ""; 
		  
		  // Credits are added only when the display_credits resource parses as true. The
		  // blank-line separator is used only when about text comes before it, so the dialog never
		  // starts with empty lines.
		  if(Boolean.parseBoolean(context.getString(R.string.display_credits))) {
		     if(message.length() > 0) {
		    	 feedDescription = "\n\n" + context.getString(R.string.about_feed);
		     }
			 else
			   {
			    feedDescription = context.getString(R.string.about_feed);
			   }
		  }
		  
		  TextView message_box = new TextView(context);
		  SpannableString s = new SpannableString(message + feedDescription);
		  message_box.setPadding(5, 5, 5, 5);
		  message_box.setText(version + "\n\n" + s);
		  
		  // Linkify.ALL turns web addresses, emails and phone numbers in the text into tappable
		  // links.
		  Linkify.addLinks(message_box, Linkify.ALL);
		  
		  
		  AlertDialog about = new AlertDialog.Builder(context)
		  .setTitle(title)
		  .setCancelable(true)
		  .setIcon(R.drawable.icon)
		  .setPositiveButton(context.getString(android.R.string.ok), null)
		  .setView(message_box)
		  .create();
		  
		  return about; 
	}
}
