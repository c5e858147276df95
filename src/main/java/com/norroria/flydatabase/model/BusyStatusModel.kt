/*
 * Pairs a busy-status sent date string with a nullable list of user strings.
 */
package com.norroria.flydatabase.model

data class BusyStatusModel(
    var busyStatusSentDate: String = "",
    var busyStatusSentUsers: List<String>? = null
)
