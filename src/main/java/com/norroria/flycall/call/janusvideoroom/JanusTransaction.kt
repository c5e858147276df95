package com.norroria.flycall.call.janusvideoroom

/** A Janus request waiting for its reply, matched by transaction id. */
class JanusTransaction(private val id: String) {
    var transactionCallback: TransactionCallback? = null

    fun getId(): String = id
}
