package com.norroria.flycommons

/**
 * Join-call failures reported to the call listeners, with the code the signal server sends.
 */
enum class Error(val code: Int) {
    INTERNAL_SERVER_ERROR(100600),
    INVALID_CALL_LINK(100601),
    MAX_USERS_REACHED(100602),
    CALL_ENDED_ALREADY(100603),
    JANUS_CONNECTION_ERROR_CODE(100610),
    SIGNAL_SERVER_CONNECTION_NOT_AVAILABLE(100620)
}
