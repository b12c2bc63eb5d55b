/*
 * Wraps the Play services advertising-id lookup. getAdvertisingIdInfo makes one call into Play
 * services and copies the id and the limit-tracking flag into an immutable AdInfo, so callers
 * depend only on this small type.
 */
package com.fennera.tsu.api.utils;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Reads the device's advertising id from Google Play services. Blocking: call it off the main
 * thread. Without Play services it throws (GooglePlayServicesNotAvailableException), and the
 * caller keeps no id.
 */
public final class AdvertisingIdClient {

    /**
     * Both values are final and are set only by the package-private constructor, so only code in
     * this package can build one.
     */
    public static final class AdInfo {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    /**
     * Every exception from the Play services call passes straight to the caller, because nothing
     * here catches it or falls back.
     */
    public static AdInfo getAdvertisingIdInfo(Context context) throws IOException,
            GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info =
                com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
        return new AdInfo(info.getId(), info.isLimitAdTrackingEnabled());
    }
}
