package com.norroria.backup

// One line of the backup file each: a message, a recent chat or a message edit.

data class BackupMessageJSONModel(val message: MessageModel)

data class BackupRecentJSONModel(val recentMessages: RecentModel)

data class BackupEditMessageJSONModel(val editMessages: EditMessageBackupRestoreModel)
