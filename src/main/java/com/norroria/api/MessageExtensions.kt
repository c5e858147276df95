/*
 * Each extension function, extension property and plain function here passes a Message or a Roster
 * to the matching DaoExtensionsKt check, so every form gives the same result. The JvmName
 * annotations give the plain functions and property getters their own JVM names, because a Kotlin
 * extension compiles to a static method that takes its receiver as the first parameter.
 */
package com.norroria.api

import com.norroria.flydatabase.model.Message
import com.norroria.flydatabase.model.MessageDetail
import com.norroria.flydatabase.model.Roster

// Kotlin forms (extension, property and plain call) of the checks in DaoExtensionsKt, as the callers use them.

fun Message.getMessageDetail(): MessageDetail = DaoExtensionsKt.getMessageDetail(this)

/**
 * Without this name, the plain function would clash on the JVM with the extension above, which
 * also compiles to getMessageDetail(Message).
 */
@JvmName("getMessageDetailOf")
fun getMessageDetail(message: Message): MessageDetail = DaoExtensionsKt.getMessageDetail(message)

fun Message.getSenderJid(): String = DaoExtensionsKt.getSenderJid(this)

@JvmName("getSenderJidOf")
fun getSenderJid(message: Message): String = DaoExtensionsKt.getSenderJid(message)

/**
 * The getter's default JVM name, getSenderJid(Message), is already taken by the two functions
 * above.
 */
val Message.senderJid: String
    @JvmName("senderJidValue") get() = DaoExtensionsKt.getSenderJid(this)

fun Message.isGroupMessage(): Boolean = DaoExtensionsKt.isGroupMessage(this)

@JvmName("isGroupMessageOf")
fun isGroupMessage(message: Message): Boolean = DaoExtensionsKt.isGroupMessage(message)

/**
 * A Boolean property named with "is" gets a getter with that same name, isGroupMessage(Message),
 * which the extension already uses.
 */
val Message.isGroupMessage: Boolean
    @JvmName("isGroupMessageValue") get() = DaoExtensionsKt.isGroupMessage(this)

fun Message.isAutoMessage(): Boolean = DaoExtensionsKt.isAutoMessage(this)

@JvmName("isAutoMessageOf")
fun isAutoMessage(message: Message): Boolean = DaoExtensionsKt.isAutoMessage(message)

fun Message.isNotificationMessage(): Boolean = DaoExtensionsKt.isNotificationMessage(this)

val Message.isNotificationMessage: Boolean
    @JvmName("isNotificationMessageValue") get() = DaoExtensionsKt.isNotificationMessage(this)

fun Message.isRecalled(): Boolean = DaoExtensionsKt.isRecalled(this)

val Message.isRecalled: Boolean
    @JvmName("isRecalledValue") get() = DaoExtensionsKt.isRecalled(this)

fun Message.isStarred(): Boolean = DaoExtensionsKt.isStarred(this)

fun Message.isBroadcast(): Boolean = DaoExtensionsKt.isBroadcast(this)

fun Message.isContactMessage(): Boolean = DaoExtensionsKt.isContactMessage(this)

fun Message.isLocationMessage(): Boolean = DaoExtensionsKt.isLocationMessage(this)

fun Message.isMediaMessage(): Boolean = DaoExtensionsKt.isMediaMessage(this)

fun Message.isMeetMessage(): Boolean = DaoExtensionsKt.isMeetMessage(this)

fun Message.isTextMessage(): Boolean = DaoExtensionsKt.isTextMessage(this)

fun Roster.isGroupChat(): Boolean = DaoExtensionsKt.isGroupChat(this)

val Roster.isGroupChat: Boolean
    @JvmName("isGroupChatValue") get() = DaoExtensionsKt.isGroupChat(this)

fun Roster.isUnknownContact(): Boolean = DaoExtensionsKt.isUnknownContact(this)

val Roster.isUnknownContact: Boolean
    @JvmName("isUnknownContactValue") get() = DaoExtensionsKt.isUnknownContact(this)

/**
 * No JvmName is needed here, since no function named isBlocked takes a Roster in this file.
 */
val Roster.isBlocked: Boolean
    get() = DaoExtensionsKt.isBlocked(this)

val Roster.isBlockedMe: Boolean
    get() = DaoExtensionsKt.isBlockedMe(this)

val Roster.isAdminBlocked: Boolean
    get() = DaoExtensionsKt.isAdminBlocked(this)
