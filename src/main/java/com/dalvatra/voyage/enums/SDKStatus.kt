package com.dalvatra.voyage.enums

/**
 * SDK状态，按声明顺序比较：UNINITIALIZED < INITIALIZING < INITIALIZED < LOGINED
 */
enum class SDKStatus {
    UNINITIALIZED,
    INITIALIZING,
    INITIALIZED,
    LOGINED
}
