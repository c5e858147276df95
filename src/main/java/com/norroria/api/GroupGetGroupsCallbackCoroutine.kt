/*
 * Reports how many groups were fetched to the group listener, then signals stanza success.
 */
package com.norroria.api

import com.norroria.xmpp.StanzaResponseListener

fun groupGetGroupsCallbackCoroutine(list: List<String?>, stanzaResponseListener: StanzaResponseListener?) {
    ChatEventsManager.groupEventsListener?.onFetchingGroupListCompleted(list.size)
    stanzaResponseListener?.onSuccess()
}
