/*
 * Wraps a single client id string as an immutable IModel value.
 */
package com.dalvatra.voyage.model.response

import com.dalvatra.lib.api.model.IModel

data class GoogleConfig(val clientId: String):IModel {
}
