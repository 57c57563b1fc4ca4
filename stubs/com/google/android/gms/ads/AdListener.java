// Stand-in for the mobile ads SDK, which no registry here serves: the members the app calls.
package com.google.android.gms.ads;

/**
 * The SDK class has more callbacks, such as onAdFailedToLoad.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}
}
