// Stand-in for the mobile ads SDK, which no registry here serves: nothing loads it, so it never
// has an ad to show.
package com.google.android.gms.ads.doubleclick;

public final class PublisherInterstitialAd {
	public boolean isLoaded() {
		return false;
	}

	/**
	 * Empty here, whereas the SDK displays a loaded ad.
	 */
	public void show() {
	}
}
