/*
 * Tells the group listener, if one is set, that groupJid was created.
 */
package com.norroria.api

suspend fun newGroupCreatedCoroutine(
    groupJid: String
) {
    ChatEventsManager.getGroupEventsListener()?.onNewGroupCreated(groupJid)
}
