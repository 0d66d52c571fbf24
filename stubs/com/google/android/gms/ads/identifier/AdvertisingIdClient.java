// Stand-in for Google Play services' advertising ID (not served to this build): it answers as a device
// without Play services does.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {
    /**
     * Always throws, unlike Play services, which return the device's advertising ID when the
     * service is there.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        // 1: service missing
        throw new GooglePlayServicesNotAvailableException(1);
    }

    public static class Info {
        private String id;
        private boolean limitAdTracking;

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
