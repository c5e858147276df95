/*
 * Reads the chat domain and base url from Prefs on every access, so a changed setting applies at
 * once.
 */
package com.norroria.flycommons

/**
 * Chat domain values derived from the stored settings.
 */
object Constants {

    @JvmStatic
    fun getDomain(): String = Prefs.getString("xmppDomain")

    /**
     * JvmName keeps this getter from clashing on the JVM with getDomain().
     */
    @get:JvmName("domainValue")
    val domain: String
        get() = getDomain()

    @JvmStatic
    fun getGroupHost(): String = "@mix." + getDomain()

    @get:JvmName("groupHostValue")
    val groupHost: String
        get() = getGroupHost()

    @JvmStatic
    fun getBaseUrl(): String = Prefs.getString("com.norroria.base_url")

    @JvmStatic
    fun getGroupId(groupJid: String): String = FlyUtils.getIdFromJid(groupJid)

    @JvmStatic
    fun getGroupJid(groupId: String): String = FlyUtils.getGroupJid(groupId)
}
