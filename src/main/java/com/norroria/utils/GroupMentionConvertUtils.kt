/*
 * Rewrites mention tokens of the form @[...] in a message body into @ followed by the mentioned
 * user's profile name. formatMentionText appends a string resource twice to the body, and
 * convertMessageToMentionFormat pairs each token, in order, with the user id at the same position
 * in mentionedUsersIds. The resulting token/replacement pairs go through replace, and the result
 * is written back into the same Message.
 */
package com.norroria.utils

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import com.norroria.R
import com.norroria.api.FlyCore
import com.norroria.api.contacts.ProfileDetails
import com.norroria.flycommons.FlyUtils
import com.norroria.flydatabase.model.Message
import java.util.regex.Matcher
import java.util.regex.Pattern

object GroupMentionConvertUtils {
    /**
     * Non-greedy, so "@[a] x @[b]" yields two separate matches rather than one spanning both.
     */
    private val mention: Pattern = Pattern.compile("[@]\\[(.*?)\\]")

    private fun convertMessageToMentionFormat(
        message: Message,
        message1: String
    ): Message {
        if (message.msgBody.mentionedUsersIds.isNotEmpty()) {
            val mentionText: Spannable = SpannableString(message1)
            val matcher: Matcher = mention.matcher(mentionText)
            val data: ArrayList<String> = ArrayList()
            val data1: ArrayList<CharSequence> = ArrayList()
            var i = 0
            // The i-th token gets the i-th id, and i only advances when a pair is recorded, so
            // tokens beyond the number of ids are left unchanged.
            while (matcher.find()) {
                val userId: String? = message.msgBody.mentionedUsersIds.getOrNull(i)
                if (i < message.msgBody.mentionedUsersIds.size && userId != null) {
                    // The !! throws if no profile is returned for a mentioned id.
                    val profileDetails: ProfileDetails =
                        FlyCore.getUserProfile(FlyUtils.getJid(userId))!!
                    val contactName = profileDetails.name
                    val replaceWith: Spannable = SpannableString("@$contactName")
                    i++
                    data1.add(replaceWith)
                    data.add(matcher.group(0))
                }
            }
            val searchText: Array<String> = data.toTypedArray<String>()
            val replacementText: Array<CharSequence> =
                data1.toTypedArray<CharSequence>()
            val replaced: SpannableStringBuilder =
                replace(mentionText, searchText, replacementText)

            // Mutates the passed message; the returned object is that same instance.
            message.msgBody.message = replaced.toString()
        }
        return message
    }

    fun formatMentionText(context: Context,message: Message):Message{
        val defText = context.getString(R.string.fly_chat_text)
        val data = message.msgBody.message + defText + defText
        return convertMessageToMentionFormat(message,data)
    }


    /**
     * Marks each source occurrence with a span, then swaps every marked range for its destination.
     */
    fun replace(
        template: CharSequence, sources: Array<String>,
        destinations: Array<CharSequence>
    ): SpannableStringBuilder {
        val tb: SpannableStringBuilder = SpannableStringBuilder(template)
        var tagStart = 0
        for (i in sources.indices) {
            val sourceString: String = sources[i]
            // Searching from the end of the previous hit maps repeated identical tokens to
            // successive occurrences.
            val index = TextUtils.indexOf(tb, sourceString, tagStart)
            if (index >= 0) {
                tagStart = index + sourceString.length
                val flag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                tb.setSpan(sourceString, index, tagStart, flag)
            }
        }

        // Spans move with the text as earlier replacements change its length, so "hi @[u1] and
        // @[u2]" with destinations "@Ann" and "@Bo" becomes "hi @Ann and @Bo". Sources that were
        // never found have a span start of -1 and are skipped.
        for (i in sources.indices) {
            val adst: Int = tb.getSpanStart(sources[i])
            val aded: Int = tb.getSpanEnd(sources[i])
            if (adst >= 0) {
                tb.replace(adst, aded, destinations[i])
            }
        }
        return tb
    }
}
