/*
 * Wraps a single channel id string as an immutable IModel value.
 */
package com.dalvatra.voyage.model.response

import com.dalvatra.lib.api.model.IModel

data class LineConfig(val channelId: String): IModel {
}
