/*
 * Pairs a Message with a detail JSON string; both have no-argument defaults.
 */
package com.norroria.xmpp.chat.models

import com.norroria.flydatabase.model.Message

data class ReceivedEditedData(
    var messageModel: Message = Message(),
    var receivedMessageDetailJson: String = ""
)
