/*
 * Takes stanzas from the controller's message queue one at a time for as long as the coroutine
 * scope is active. Plain messages go to handleMessages and carbon copies (XEP-0280) go to
 * handleCarbonCopyMessages on XMPPController. Each stanza is handled and then acknowledged by its
 * stanzaId inside a child coroutine. That coroutine is joined before the next take(), so messages
 * are processed strictly in queue order.
 */
package com.norroria.xmpp

import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible

suspend fun CoroutineScope.messageProcessingQueue(
    xmppController: XMPPController,
    xmpptcpConnection: XMPPTCPConnection
) {
    // The loop ends only when the scope is cancelled, and the interrupt branch below does that
    // cancelling itself.
    while (isActive) {
        try {
            // take() waits until an item is queued, and gives up when the loop is cancelled. An item
            // that is not a Message fails the cast, is logged by the generic catch, and the loop
            // moves on to the next one.
            val stanza = runInterruptible { xmppController.messageQueue.take() } as Stanza
            val mMessage = stanza as Message
            // A stanza with either a sent or a received element in the carbons namespace is a copy
            // of a message handled by another session of the same account, so it takes the carbon
            // path.
            val sentCarbon =
                (stanza).getExtensionElement("sent", "urn:xmpp:carbons:2")
            val receivedCarbon = stanza.getExtensionElement("received", "urn:xmpp:carbons:2")
            if (sentCarbon == null && receivedCarbon == null) {
                // join() suspends until both handling and acknowledgement finish, so only one
                // message is in flight at a time.
                launch {
                    // The acknowledgement follows the handler in the same coroutine, so it goes
                    // out only after handleMessages returns.
                    xmppController.handleMessages(
                        mMessage,
                        xmpptcpConnection,
                        stanza
                    )
                    // Here needs to sendACK using sendAcknowledgementForMessageStanza(mMessage.stanzaId)
                    xmppController.sendAcknowledgementForMessageStanza(
                        mMessage.stanzaId
                    )
                }.join()

            } else {
                launch {
                    // Both carbon elements are passed as they were read, so one of them is null
                    // here. The same acknowledgement by stanzaId follows once the handler returns.
                    xmppController.handleCarbonCopyMessages(
                        receivedCarbon as ExtensionElement?,
                        stanza,
                        mMessage,
                        xmpptcpConnection,
                        sentCarbon as ExtensionElement?
                    )
                    // Here needs to sendACK using sendAcknowledgementForMessageStanza(mMessage.stanzaId)
                    xmppController.sendAcknowledgementForMessageStanza(
                        mMessage.stanzaId
                    )
                }.join()
            }
        } catch (interruptedException: InterruptedException) {
            LogMessage.d("message_queue", "Exception $interruptedException")
            // Cancelling the scope makes isActive false, so an interrupt ends the loop instead of
            // retrying take().
            cancel()
        } catch (e : AssertionError){
            // AssertionError is an Error rather than an Exception, so it needs its own catch to
            // keep the loop running.
            LogMessage.d("message_queue", "Assertion Exception $e")
        } catch (e: Exception) {
            LogMessage.d("message_queue", "Exception $e")
        }
    }
}
