// Stand-in for Google Mobile Ads' InitializationStatus: carries nothing, initialization always completes.
package com.google.android.gms.ads.initialization;

/**
 * This is an empty class here; the real type is an interface that maps each adapter to its status.
 */
public class InitializationStatus {
}
