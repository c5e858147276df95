/*
 * Holds a meeting's title, link and scheduled time; all three are mutable and may be null.
 */
package com.norroria.flynetwork.model.recentChat

import androidx.annotation.Keep

@Keep
data class MeetChat(var title: String?, var link: String?, var scheduledDateTime: Long?)
