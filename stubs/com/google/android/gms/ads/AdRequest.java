/* Stand-in for the ads SDK (not the real one): lets the app's ad code run; no ad ever loads or shows. */
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
