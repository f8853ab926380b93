package com.dalvatra.voyage.api

/**
 * 事件上报的extra参数
 */
interface EventExtra {
    /**
     * 修饰参数，随事件上报
     */
    fun extra(): String

    /**
     * 注释
     */
    fun comment(): String
}
