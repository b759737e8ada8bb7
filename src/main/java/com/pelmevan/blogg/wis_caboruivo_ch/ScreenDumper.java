/*
 * Renders an activity's window into a PNG in the app's private files directory and logs the saved
 * path. Any failure is logged and swallowed.
 */
package com.pelmevan.blogg.wis_caboruivo_ch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Display;
import android.view.Window;

import com.pelmevan.blogg.Data.Logger;

import java.io.File;
import java.io.FileOutputStream;

public class ScreenDumper {

	// Draws the window into a picture, saves it in the app's files and logs where
	public static void ScreenShot(Activity activity, Window window, Display display) {
		try {
			// The size comes from the display, not from the view.
			Bitmap bitmap = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
			window.getDecorView().draw(new Canvas(bitmap));

			// The millisecond timestamp gives each shot its own name.
			File file = new File(activity.getFilesDir(), "screenshot-" + System.currentTimeMillis() + ".png");
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();

			Logger.Log(activity, "Screenshot saved to " + file.getAbsolutePath());
		} catch (Exception e) {
			Logger.e("could not take screenshot: " + e);
		}
	}
}
