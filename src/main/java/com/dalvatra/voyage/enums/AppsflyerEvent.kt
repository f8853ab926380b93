/*
 * eventName holds the string for each event, such as af_install for INSTALL.
 */
package com.dalvatra.voyage.enums

/**
 * appsflyer事件名称
 */
enum class AppsflyerEvent(val eventName: String) {
    INSTALL("af_install"),
    LOGIN("af_login"),
    CREATE_ROLE("af_create_charactar"),
    REGISTER_NEW("af_new_registration"),
    REGISTER_COMPLETE("af_complete_registration"),
    PURCHASE("af_purchase");
}
