/*
 * A contact whose fields all default to null, holding a list of phone numbers; Java-serializable.
 */
package com.norroria.flynetwork.model.messageChat

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class Contact(

		val mid: String? = null,

		val contactResolvedKey: String? = null,

		val phoneNumber: List<String>? = null,

		val name: String? = null
):Serializable
