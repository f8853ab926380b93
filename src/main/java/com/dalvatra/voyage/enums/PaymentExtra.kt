/*
 * Extra value for payment event reports; GOOGLE is the only entry, giving "1" from extra() and its
 * label from comment().
 */
package com.dalvatra.voyage.enums

import com.dalvatra.voyage.api.EventExtra

enum class PaymentExtra(private val extra: String, private val comment: String): EventExtra {
    GOOGLE("1", "google支付");

    /**
     * [EventExtra]里的修饰参数
     */
    override fun extra(): String {
        return extra
    }

    /**
     * [EventExtra]里的注释
     */
    override fun comment(): String {
        return comment
    }
}
