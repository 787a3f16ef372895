// Stand-in for the ad service's initialization status, which is not rebuilt here: nothing of it is read.
package com.google.android.gms.ads.initialization;

/**
 * The real interface declares getAdapterStatusMap.
 */
public interface InitializationStatus {
}
