/*
 * Holds a client id and client token as an immutable IModel value.
 */
package com.dalvatra.voyage.model.response

import com.dalvatra.lib.api.model.IModel

data class FacebookConfig(val clientId: String, val clientToken: String): IModel {
}
