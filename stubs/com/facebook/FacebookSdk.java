/*
 * Stand-in for the Facebook SDK's FacebookSdk: keeps the application id and client token and
 * whether the SDK was initialized; initialization finishes at once and then runs the callback.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static String applicationId;
    private static String clientToken;
    private static boolean initialized;

    private FacebookSdk() {
    }

    /** Told when initialization has finished. */
    public interface InitializeCallback {
        void onInitialized();
    }

    public static synchronized void setApplicationId(String applicationId) {
        FacebookSdk.applicationId = applicationId;
    }

    public static synchronized String getApplicationId() {
        return applicationId;
    }

    public static synchronized void setClientToken(String clientToken) {
        FacebookSdk.clientToken = clientToken;
    }

    public static void sdkInitialize(Context context) {
        sdkInitialize(context, null);
    }

    public static void sdkInitialize(Context context, InitializeCallback callback) {
        synchronized (FacebookSdk.class) {
            initialized = true;
        }
        if (callback != null) {
            callback.onInitialized();
        }
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
