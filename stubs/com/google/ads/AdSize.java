// Stand-in for the old AdMob SDK's AdSize (no registry serves that SDK): only the banner size the app asks for.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();

	/**
	 * No dimensions here; the real BANNER is 320x50.
	 */
	private AdSize() {
	}
}
