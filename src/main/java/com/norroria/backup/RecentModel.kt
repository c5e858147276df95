package com.norroria.backup

/**
 * A recent chat as written to the backup, with the channel settings of its roster.
 */
data class RecentModel(
    var jid: String,
    var messageId: String,
    var messageTime: String?,
    var unreadCount: Int,
    var isArchived: Boolean,
    var isMuted: Boolean,
    var isPinned: Boolean,
    var pinnedTime: String,
    var topicId: String,
    var metaData: String,
    var accessMode: Int,
    var messageMode: Int,
    var history: Int,
    var description: String,
    var customFeatures: String,
    var channelStatus: Int,
    var inviteUri: String
)
