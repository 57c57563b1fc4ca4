// Stand-in for the mobile ads SDK, which no registry here serves: the members the app calls.
package com.google.android.gms.ads;

public final class AdRequest {
	public static final class Builder {
		public AdRequest build() {
			// Carries no targeting, unlike the SDK's request.
			return new AdRequest();
		}
	}
}
