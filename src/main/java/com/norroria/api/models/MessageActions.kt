/*
 * Holds one flag per action a user may take on a message; every flag defaults to false, so each
 * action stays unavailable until set.
 */
package com.norroria.api.models

import androidx.annotation.Keep

@Keep
data class MessageActions (
    var canBeCopied: Boolean = false,
    var canBeForwarded: Boolean = false,
    var canBeShared: Boolean = false,
    var canBeFavourite: Boolean = false,
    var canBeUnFavourite: Boolean = false,
    var canBeReplied : Boolean = false,
    var canShowMessageInfo : Boolean = false,
    var canShowMessageReport :Boolean = false
)
