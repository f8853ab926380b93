/*
 * Stand-in for AppsFlyer's conversion listener (com.appsflyer:af-android-sdk): the SDK passes none.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> data);

    void onConversionDataFail(String error);
}
