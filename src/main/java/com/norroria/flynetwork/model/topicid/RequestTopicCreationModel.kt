/*
 * Request body pairing a nullable topic name with optional JSON metadata.
 */
package com.norroria.flynetwork.model.topicid

import androidx.annotation.Keep

import com.google.gson.JsonObject

@Keep
data class RequestTopicCreationModel (
        var topicName: String? = null,
        var metaData: JsonObject? = null
)
