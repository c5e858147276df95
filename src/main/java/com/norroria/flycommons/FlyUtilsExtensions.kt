package com.norroria.flycommons

// Extension forms of the FlyUtils helpers that callers import.

fun String?.decryptProfileString(): String = FlyUtils.decryptProfileString(this)

fun String?.encryptProfileString(): String = FlyUtils.encryptProfileString(this)

fun String?.returnEmptyStringIfNull(): String = FlyUtils.returnEmptyStringIfNull(this)

fun getIdFromJid(jid: String): String = FlyUtils.getIdFromJid(jid)
