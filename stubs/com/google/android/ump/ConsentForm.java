/* Stand-in for the consent SDK (not the real one): consent needs no form and ads may be requested. */
package com.google.android.ump;

public interface ConsentForm {
	interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError formError);
	}
}
