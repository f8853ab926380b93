/*
 * Carries a Long closed time and an Int count of waiting days.
 */
package com.dalvatra.voyage.model.response

import com.dalvatra.lib.api.model.IModel

data class LogoutCheckRes(
    var closedTime: Long,
    var waitingDays: Int
) : IModel {
}
