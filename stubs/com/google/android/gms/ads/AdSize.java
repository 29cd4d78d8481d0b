/* Stand-in for the ads SDK (not the real one): lets the app's ad code run; no ad ever loads or shows. */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
	private AdSize() {
	}

	public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
		return new AdSize();
	}
}
