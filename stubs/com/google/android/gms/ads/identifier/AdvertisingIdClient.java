/*
 * Stand-in for Google Play services' advertising id (play-services-ads-identifier), which is not
 * served here. It answers like a device whose advertising id is on: an id the device makes once
 * (a random UUID) with ad tracking not limited. Both live in the stand-in's own storage in the
 * app's data (shared preferences "ads_identifier"), so a fresh install is a fresh device; the
 * person's "limit ad tracking" switch is the boolean "limit_ad_tracking" there, off by default.
 * It must not run on the main thread, like the real client.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.UUID;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        SharedPreferences device = context.getSharedPreferences("ads_identifier", Context.MODE_PRIVATE);
        String id = device.getString("adid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            device.edit().putString("adid", id).commit();
        }
        return new Info(id, device.getBoolean("limit_ad_tracking", false));
    }

    public static class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
