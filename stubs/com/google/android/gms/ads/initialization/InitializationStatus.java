/* Stand-in for the ads SDK (not the real one): lets the app's ad code run; no ad ever loads or shows. */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
