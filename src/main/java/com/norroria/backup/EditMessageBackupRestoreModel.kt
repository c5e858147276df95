package com.norroria.backup

/**
 * An edit of a message as written to the backup.
 */
data class EditMessageBackupRestoreModel(
    var messageId: String?,
    var parentMessageId: String?,
    var editedTextContent: String,
    var mentionedUsersIds: List<String>
)
