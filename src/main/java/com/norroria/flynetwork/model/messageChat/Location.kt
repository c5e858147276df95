/*
 * A location whose coordinates, resolved key and mid all default to null; Java-serializable.
 */
package com.norroria.flynetwork.model.messageChat

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class Location(

		val latitude: Double? = null,

		val longitude: Double? = null,

		val locationResolvedKey: String? = null,

		val mid: String? = null
):Serializable
