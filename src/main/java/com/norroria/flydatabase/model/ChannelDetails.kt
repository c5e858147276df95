/*
 * Read-only channel record: four Int fields plus nullable jid, description, custom features and
 * invite URI.
 */
package com.norroria.flydatabase.model

data class ChannelDetails(
    val jid: String?,
    val accessMode: Int,
    val messageMode: Int,
    val history: Int,
    val description: String?,
    val customFeatures: String?,
    val channelStatus: Int,
    val inviteUri: String?
)
