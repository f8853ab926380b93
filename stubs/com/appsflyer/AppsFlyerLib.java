/*
 * Stand-in for AppsFlyer (com.appsflyer:af-android-sdk), an attribution service that can't be had
 * here. Plain: it keeps the dev key, the customer user id, the additional data and whether it was
 * started, and logs what a real client would send. logEvent answers onError before init with a key
 * and before start, and onSuccess afterwards.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerStandIn";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;
    private String customerUserId;
    private boolean started;
    private boolean debugLog;
    private final Map<String, Object> additionalData = new HashMap<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        Log.i(TAG, "init with dev key: " + devKey);
        return this;
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
        Log.i(TAG, "customer user id: " + customerUserId);
    }

    public void setAdditionalData(Map<String, Object> data) {
        additionalData.putAll(data);
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        if (devKey != null) {
            this.devKey = devKey;
        }
        if (this.devKey == null || this.devKey.isEmpty()) {
            listener.onError(41, "no dev key");
            return;
        }
        started = true;
        Log.i(TAG, "started, customer user id: " + customerUserId);
        listener.onSuccess();
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values,
                         AppsFlyerRequestListener listener) {
        if (!started) {
            listener.onError(10, "not started");
            return;
        }
        Map<String, Object> event = new HashMap<>(additionalData);
        event.putAll(values);
        if (debugLog) {
            Log.d(TAG, "event " + eventName + " " + event);
        }
        Log.i(TAG, "event " + eventName + " for " + customerUserId + ": " + event);
        listener.onSuccess();
    }
}
