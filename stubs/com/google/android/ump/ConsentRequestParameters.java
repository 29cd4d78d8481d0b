/* Stand-in for the consent SDK (not the real one): consent needs no form and ads may be requested. */
package com.google.android.ump;

public final class ConsentRequestParameters {
	private ConsentRequestParameters() {
	}

	public static final class Builder {
		public Builder setTagForUnderAgeOfConsent(boolean underAge) {
			return this;
		}

		public ConsentRequestParameters build() {
			return new ConsentRequestParameters();
		}
	}
}
