/*
 * Stateless helpers, apart from one lazily built Gson, for JSON output, string encryption, JID
 * handling, phone and time formatting, and setup checks. Every cipher method goes through
 * CryptLib, with its key passed through CryptLib.sha256 and the key and IV taken from Prefs or the
 * caller. The profile and token paths wrap that core with URL encoding, keys built by keyText or
 * getIdFromJid, and trimming. Several methods read Prefs and Constants.getDomain() and throw
 * FlyException with code 799 or 807 when ids are malformed or settings are missing, so those
 * stores must be filled first.
 */
package com.norroria.flycommons

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.norroria.R
import com.norroria.emptyStringFE
import com.norroria.getString
import com.norroria.getTAG
import com.norroria.returnEmptyIfNull
import com.norroria.flycommons.exception.FlyException
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object FlyUtils {

    /**
     * Built on the first getGson call and reused afterwards; Kotlin's default lazy is
     * synchronized, so concurrent first calls share one instance.
     */
    private val gsonHolder: Lazy<Gson> = lazy { GsonBuilder().create() }

    @JvmStatic
    fun anyToString(data : Any) : String{
        return getGson().toJson(data)
    }
    
    @JvmStatic
    fun buildJsonArray(objectList: List<String>): JsonArray {
        val jsonArray = JsonArray()
        for (obj in objectList)
            jsonArray.add(obj)
        return jsonArray
    }

    @JvmStatic
    fun decodedToken(): String {
        val sharedPref = SharedPreferenceManager.instance
        val key1 = keyText(sharedPref.getString("username"), 3)
        val authToken = decryptString(sharedPref.getString("authToken"), key1)
        return returnEmptyStringIfNull(getUtfDecodedText(authToken))
    }

    @JvmStatic
    fun decryptData(encryptedData: String?): String {
        val key = keyText(Prefs.getString("licenseKey"), 3)
        return try {
            CryptLib().decrypt(encryptedData, CryptLib.sha256(key, 32), Prefs.getString("i_vector"))
        } catch (e: Exception) {
            LogMessage.e(e)
            emptyStringFE()
        }
    }

    @JvmStatic
    fun decryptProfileString(encryptedString: String?, keyString: String = Prefs.getString("username")): String {
        val newJid=getIdFromJid(keyString)
        return getUtfDecodedText(decryptString(encryptedString ?: emptyStringFE(),newJid,
            Prefs.getString("profile_i_vector")))
    }

    @JvmStatic
    fun decryptString(encryptedString: String?, user: String?): String {
        return try {
            CryptLib().decrypt(
                encryptedString,
                CryptLib.sha256(user, 32),Prefs.getString("i_vector")
            )
        } catch (e: Exception) {
            LogMessage.e(e)
            emptyStringFE()
        }
    }

    @JvmStatic
    fun encryptProfileString(encryptString: String?, keyString: String = Prefs.getString("username")): String {
        val newJid=getIdFromJid(keyString)
        return encryptString(urlEncode(encryptString ?: emptyStringFE()).replace("+","%20"),newJid,
            Prefs.getString("profile_i_vector"))
    }

    @JvmStatic
    fun encryptData(stringToEncrypt: String?): String {
        val key = keyText(Prefs.getString("licenseKey"), 3)
        return try {
            CryptLib().encrypt(stringToEncrypt, CryptLib.sha256(key, 32), Prefs.getString("i_vector"))
        } catch (e: Exception) {
            LogMessage.e(e)
            emptyStringFE()
        }
    }

    @JvmStatic
    fun encryptString(encryptString: String?, user: String?): String {
        return try {
            CryptLib().encrypt(
                encryptString,
                CryptLib.sha256(user, 32),Prefs.getString("i_vector")
            )
        } catch (e: Exception) {
            LogMessage.e(e)
            emptyStringFE()
        }
    }

    @JvmStatic
    fun decryptString(encryptedString: String?, user: String?, ivKey: String): String {
        return try {
            CryptLib().decrypt(
                encryptedString,
                CryptLib.sha256(user, 32),ivKey
            )
        } catch (e: Exception) {
            LogMessage.i(getTAG(this),e.message)
            encryptedString ?: emptyStringFE()
        }
    }

    @JvmStatic
    fun encryptString(encryptString: String?, user: String?, ivKey: String): String {
        return try {
            CryptLib().encrypt(
                encryptString,
                CryptLib.sha256(user, 32),ivKey
            )
        } catch (e: Exception) {
            LogMessage.e(e)
            emptyStringFE()
        }
    }

    @JvmStatic
    fun encryptAPIString(apiData: String?, keyString: String): String {
        return encryptString(apiData, keyString, "ddc0f15cc2c90fca")
    }

    @JvmStatic
    fun decryptAPIString(encryptedString: String?, keyString: String): String {
        return decryptString(encryptedString ?: emptyStringFE(), keyString, "ddc0f15cc2c90fca")
    }

    @JvmStatic
    fun getCurrentTime(): String {
        // Milliseconds times 1000, which gives microseconds: 1500 ms becomes "1500000".
        return (System.currentTimeMillis() * 1000).toString()
    }

    @JvmStatic
    @Throws(FlyException::class)
    fun validateBuildConfigData() {
        when {
            Prefs.getString("licenseKey").isEmpty() -> throw FlyException(getString(R.string.fly_licence_key_not_configured_error_message),
                799
            )
            Prefs.getString("com.norroria.base_url").isEmpty() -> throw FlyException(getString(R.string.fly_domain_base_url_not_configured_error_message),
                799
            )
        }
    }

    @JvmStatic
    fun getEpochTime(timeStamp: String?): String {
        val simpleDateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        return try {
            val date = simpleDateFormat.parse(timeStamp)
            simpleDateFormat.timeZone = TimeZone.getDefault()
            val localDate = simpleDateFormat.parse(simpleDateFormat.format(date))
            (localDate.time * 1000).toString()
        }catch (e: ParseException) {
            LogMessage.e(e)
            getCurrentTime()
        }
    }

    @JvmStatic
    fun getFormattedPhoneNumber(mobileNumber:String): String {
        return if (mobileNumber.isNotEmpty()) {
            val phoneUtil = PhoneNumberUtil.getInstance()
            try {
                // The input must already begin with its country code, since '+' is prepended and
                // no default region is given.
                val swissNumberProto = phoneUtil.parse("+$mobileNumber", null)
                val countryCode = swissNumberProto.countryCode
                val formattedPhone = phoneUtil.format(swissNumberProto,
                    PhoneNumberUtil.PhoneNumberFormat.NATIONAL
                )
                val firstCharOfPhoneNumber = mobileNumber.substring(0, 1)
                val firstCharOfParsedNumber = formattedPhone.substring(0, 1)
                // Drops the leading '0' that the NATIONAL form may start with when the input's
                // first digit differs; for example, input "4..." with national form "0..." loses
                // the "0".
                val finalPhoneNumber =
                    if (firstCharOfPhoneNumber != firstCharOfParsedNumber && formattedPhone.startsWith(
                            "0"
                        )
                    ) {
                        formattedPhone.substring(1, formattedPhone.length)
                    } else {
                        formattedPhone
                    }
                "+$countryCode $finalPhoneNumber"
            } catch (e: NumberParseException) {
                LogMessage.e(e)
                mobileNumber
            }
        } else {
            ""
        }


    }

    @JvmStatic
    fun getGroupJid(groupId: String): String {
        // Applies the same id checks as getJid, but inserts "mix." before the domain; a missing
        // domain is only logged with code 807, and the bare groupId is returned.
        return if (groupId.isNotEmpty()) {
            if (groupId.contains(Regex("[\"&'/:<>@]"))) {
                throw FlyException(getString(R.string.fly_error_unsupported_characters_found_in_id),
                    799
                )
            } else if (Constants.getDomain().isEmpty()){
                LogMessage.e(getTAG(this),getString(R.string.fly_error_chat_connection_details_not_found) + ": 807")
                groupId
            } else {
                "$groupId@mix.${Constants.getDomain()}"
            }
        } else {
            throw FlyException(getString(R.string.fly_error_empty_group_id), 799)
        }
    }

    @JvmStatic
    fun getGSONInstance(): Gson {
        return getGson()
    }

    @JvmStatic
    fun getIdFromJid(jid: String): String {
        val atIndex = jid.indexOf('@')
        return if (atIndex != -1) {
            jid.substring(0, atIndex)
        } else {
            jid
        }
    }

    @JvmStatic
    fun getJid(uniqueId: String): String {
        return if (uniqueId.isNotEmpty()) {
            if (uniqueId.contains(Regex("[\"&'/:<>@]"))) {
                throw FlyException(getString(R.string.fly_error_unsupported_characters_found_in_id),
                    799
                )
            } else if (Constants.getDomain().isEmpty()){
                throw FlyException(getString(R.string.fly_error_chat_connection_details_not_found), 807)
            } else {
                "$uniqueId@${Constants.getDomain()}"
            }
        } else {
            throw FlyException(getString(R.string.fly_error_empty_unique_id), 799)
        }
    }

    @JvmStatic
    fun getUtfDecodedText(text: String): String {
        var url = emptyStringFE()
        try {
            url = URLDecoder.decode(text, "UTF-8")
        } catch (e: Exception) {
            LogMessage.e(e)
        }
        return url
    }

    @JvmStatic
    fun getValueFromXmlString(xmlString: String, beginTag: String, endTag: String): String {
        val beginTagIndex = xmlString.indexOf(beginTag)
        val endTagIndex = xmlString.indexOf(endTag)
        return if (beginTagIndex != -1 && endTagIndex >= beginTagIndex + beginTag.length) {
            val startIndex = beginTagIndex + beginTag.length
            val endIndex = endTagIndex
            xmlString.substring(startIndex, endIndex)
        } else {
            ""
        }
    }

    @JvmStatic
    fun isItMyJID(jid: String): Boolean {
        return Prefs.getString("username") == getIdFromJid(jid)
    }

    @JvmStatic
    fun <T> isListExist(listOfResult: List<T>?): Boolean {
        return (listOfResult?.isNotEmpty() == true)
    }

    @JvmStatic
    fun isMediaType(msgType: String): Boolean {
        return (msgType.equals("image", true)) || (msgType.equals("video", true)) || (msgType.equals("audio", true)) || (msgType.equals("file", true))
    }

    @JvmStatic
    fun isValidId(uniqueId: String): Boolean {
        // Only lowercase letters, digits, '_' and '-' pass: "user_1" is valid, but "User1" is not.
        return uniqueId.isNotEmpty() && !uniqueId.contains(Regex("[^a-z0-9_-]"))
    }

    @JvmStatic
    fun keyText(baseKey: String?, count: Int): String {
        val key = StringBuilder()
        for (i in 0 until count) {
            key.append(baseKey)
        }
        return returnEmptyStringIfNull(key.toString())
    }

    @JvmStatic
    fun prettyPrint(objects : Any?, tag : String = FlyCommons.applicationContext.getString(R.string.app_name)) {
        if(objects != null){
            LogMessage.d(tag, getGson().toJson(objects))
        }else{
            LogMessage.d(tag,"null")
        }
    }

    // Trims characters up to and including ' ' from both ends
    @JvmStatic
    fun returnEmptyStringIfNull(value: String?): String {
        // Moves start forward past characters at or below ' ', then moves end back the same way.
        // For " ab\n", start stops at 1 and end drops from 3 to 2, giving "ab"; an empty or
        // all-blank string ends with start past end and yields "".
        if (value != null) {
            var start = 0
            var end = value.length - 1
            var startedMovingEnd = false

            while (start <= end) {
                val atEnd = if (startedMovingEnd) end else start
                val currentChar = value[atEnd]
                val isWhiteSpace = currentChar <= ' '

                if (!startedMovingEnd) {
                    if (isWhiteSpace) {
                        start += 1
                    } else {
                        startedMovingEnd = true
                    }
                } else {
                    if (isWhiteSpace) {
                        end -= 1
                    } else {
                        break
                    }
                }
            }

            return value.subSequence(start, end + 1).toString()
        }
        return ""
    }

    fun getGson(): Gson {
        return gsonHolder.value
    }

    fun getDeviceType(): String {
        val deviceType = Prefs.getString("deviceType")
        return deviceType.ifEmpty { "android" }
    }

    fun getRandomString(length: Int): String {
        // Draws each character independently from 62 letters and digits; a length of 0 or less
        // gives "".
        val allowedChars = ('A'..'Z') + ('a'..'z') + ('0'..'9')
        return (1..length)
            .map { allowedChars.random() }
            .joinToString("")
    }

    @JvmStatic
    @Throws(FlyException::class)
    fun verifyRegisteredData() {
        // Same domain check as validateRegisteredData; only the message differs, and both use code
        // 799.
        when ( Constants.getDomain().isEmpty()) {
            true -> throw FlyException(
                getString(R.string.fly_user_not_registered_error_message_call_function),
                799
            )
            else -> {}
        }
    }

    @JvmStatic
    @Throws(FlyException::class)
    fun validateRegisteredData() {
        when ( Constants.getDomain().isEmpty()) {
           true -> throw FlyException(
               getString(R.string.fly_user_not_registered_error_message),
               799
           )
            else -> {}
        }
    }
    
    private fun urlEncode(text: String): String {
        return try {
            URLEncoder.encode(text, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            LogMessage.e(e)
            text
        }
    }

}
