package com.norroria.utils

import android.content.Context
import com.google.gson.Gson
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.norroria.flycommons.Constants
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flydatabase.DatabaseUtils
import com.norroria.flydatabase.model.Message
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * Jid, phone number, text and time helpers shared by the chat code.
 */
object Utils {

    @JvmStatic
    fun getGSONInstance(): Gson = FlyUtils.getGSONInstance()

    @JvmStatic
    fun getCurrentTime(): String = FlyUtils.getCurrentTime()

    @JvmStatic
    fun getEpochTime(timeStamp: String?): String = FlyUtils.getEpochTime(timeStamp)

    @JvmStatic
    fun getFormattedPhoneNumber(mobileNumber: String): String = FlyUtils.getFormattedPhoneNumber(mobileNumber)

    @JvmStatic
    fun getIdFromJid(jid: String?): String = FlyUtils.getIdFromJid(jid.orEmpty())

    @JvmStatic
    fun getUtfDecodedText(text: String): String = FlyUtils.getUtfDecodedText(text)

    @JvmStatic
    fun returnEmptyStringIfNull(value: String?): String = FlyUtils.returnEmptyStringIfNull(value)

    /**
     * URL-encodes the text as UTF-8, so spaces become "+".
     */
    @JvmStatic
    fun convertUtfEncodedText(text: String): String {
        return try {
            URLEncoder.encode(text, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            LogMessage.e(e)
            text
        }
    }

    /**
     * The user part of a jid, which for phone-number users is the number.
     */
    @JvmStatic
    fun getTrimmedPhoneNumber(jid: String): String = FlyUtils.getIdFromJid(jid)

    @JvmStatic
    fun getMobileNumberWithoutPlus(mobileNumber: String?): String =
        returnEmptyStringIfNull(mobileNumber).replace("+", "")

    @JvmStatic
    fun getJidFromUser(user: String): String = FlyUtils.getIdFromJid(user) + "@" + Constants.getDomain()

    @JvmStatic
    fun getJidFromGroupUser(user: String): String = FlyUtils.getIdFromJid(user) + Constants.getGroupHost()

    /**
     * Parses the number in the given region and returns its E.164 digits at the chat domain, or
     * null when it is not a valid number.
     */
    @JvmStatic
    fun getJidFromPhoneNumber(context: Context, phoneNumber: String, countryCode: String): String? {
        val phoneUtil = PhoneNumberUtil.getInstance()
        return try {
            val number = phoneUtil.parse(phoneNumber, countryCode)
            if (phoneUtil.isValidNumber(number)) {
                phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164).replace("+", "") +
                        "@" + Constants.getDomain()
            } else {
                null
            }
        } catch (e: NumberParseException) {
            LogMessage.e(e)
            null
        }
    }

    @JvmStatic
    fun returnZeroIfStringEmpty(value: String?): Int = if (value.isNullOrEmpty()) 0 else value.toInt()

    @JvmStatic
    fun returnOneIfStringEmpty(value: String?): Int = if (value.isNullOrEmpty()) 1 else value.toInt()

    @JvmStatic
    fun getNotificationMessage(chatUser: String, messageText: String?, messageTime: String?): Message =
        DatabaseUtils.getNotificationMessage(chatUser, messageText, messageTime)

    /**
     * A notification message like the three-argument form, under the given message id.
     */
    @JvmStatic
    fun getNotificationMessage(messageId: String?, chatUser: String?, messageText: String?, messageTime: String?): Message {
        val message = DatabaseUtils.getNotificationMessage(returnEmptyStringIfNull(chatUser), messageText, messageTime)
        message.mid = messageId
        message.msgBody.mid = messageId
        return message
    }
}
