package com.norroria.utils

import com.norroria.api.contacts.ProfileDetails
import java.util.regex.Pattern

/**
 * Turns the "@[...]" mention tokens of a text into the mentioned users' names.
 */
class MentionUtils {

    private val mention: Pattern = Pattern.compile("[@]\\[(.*?)\\]")

    /**
     * Tokens pair with the users in order; tokens past the end of the list stay as they are.
     */
    fun getFormattedMentionText(text: String, mentionedUsers: List<ProfileDetails>): String {
        val matcher = mention.matcher(text)
        val sources = ArrayList<String>()
        val destinations = ArrayList<CharSequence>()
        while (matcher.find() && sources.size < mentionedUsers.size) {
            destinations.add("@" + mentionedUsers[sources.size].name)
            sources.add(matcher.group(0)!!)
        }
        return GroupMentionConvertUtils.replace(text, sources.toTypedArray(), destinations.toTypedArray()).toString()
    }
}
