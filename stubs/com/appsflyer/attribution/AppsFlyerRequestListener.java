/*
 * Stand-in for AppsFlyer's request listener (com.appsflyer:af-android-sdk), which is not served
 * here: only what the SDK calls.
 */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String message);
}
