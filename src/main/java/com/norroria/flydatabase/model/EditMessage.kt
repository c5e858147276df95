package com.norroria.flydatabase.model

import com.norroria.emptyString

/**
 * Only editedTextContent is non-null; ids and mentions may stay null until set, and equality
 * compares all four fields.
 */
data class EditMessage(
    /**
     *This method is used to get the messageId
     */
    var messageId: String? = null,
    /**
     * This method is used to get the parent messageId
     */
    var parentMessageId: String? = null,
    /**
     * This method is used to get the edited message content
     */
    var editedTextContent: String = emptyString(),

    var mentionedUsersIds : List<String>? = null
)
