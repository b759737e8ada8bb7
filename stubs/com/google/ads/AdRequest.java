// Stand-in for the old AdMob SDK's AdRequest (no registry serves that SDK): it keeps the keywords the app adds;
// test mode means nothing to a banner that fetches no ads.
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
	private final Set<String> keywords = new HashSet<String>();

	public void addKeyword(String keyword) {
		keywords.add(keyword);
	}

	public Set<String> getKeywords() {
		return keywords;
	}

	public void setTesting(boolean testing) {
	}
}
