/*
 * Unsent message text with its mentioned users, which default to an empty list.
 */
package com.norroria.api.models

import com.norroria.emptyString

data class UnsentMessage(
    val textContent: String = emptyString(),
    var mentionedUsers: List<String> = emptyList()
)
