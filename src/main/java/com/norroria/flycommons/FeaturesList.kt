package com.norroria.flycommons

/**
 * Features a licence can switch on or off.
 */
enum class FeaturesList {
    CHAT_HISTORY,
    GROUP_CALL,
    GROUP_CHAT,
    ONE_TO_ONE_CALL
}
