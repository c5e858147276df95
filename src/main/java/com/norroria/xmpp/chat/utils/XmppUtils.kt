/*
 * Turns XMPP XML into plain values: vCard child elements are copied as text into a JSONObject, a
 * JID loses its resource part, and the text of the first result element is read from an XML
 * string. parseVcard walks the pull parser from its current depth and hands each start tag to
 * parseVcardObj, which consumes that element's text. parseResult builds a new DOM parser on each
 * call from documentBuilderFactory, which asks for DOCTYPE declarations to be refused and external
 * entities to be off. Errors are logged and swallowed: vCard parsing keeps the fields already put,
 * and parseResult returns an empty string.
 */
package com.norroria.xmpp.chat.utils

import logging.ErrorLogger
import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParser.Event
import org.json.JSONObject
import org.w3c.dom.CharacterData
import org.w3c.dom.Element
import org.xml.sax.InputSource
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory

object  XmppUtils {

    // -------------------------------------------------------------------------
    //  XML parsing
    // -------------------------------------------------------------------------

    private val documentBuilderFactory: DocumentBuilderFactory
        get() = DocumentBuilderFactory.newInstance().apply {
            // The getter runs on every access, so each caller gets a new factory. The features are
            // set in order, so if one is rejected the later ones are not set, and the factory is
            // still returned after the failure is logged.
            try {
                setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
                setFeature("http://xml.org/sax/features/external-general-entities", false)
                setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            } catch (e: Exception) {
                ErrorLogger.log("Couldn't set feature", e, "XmppUtils")
            }
        }

    /**
     * A null element, an element with no child, or an element whose first child is another element
     * gives "". A text, CDATA or comment first child gives its data, so <result>ok</result> gives
     * "ok".
     */
    private fun getCharacterDataFromElement(e: Element?): String {
        val child = e?.firstChild
        if (child is CharacterData) {
            return child.data
        }
        return ""
    }


    //parse vcard obj
    @JvmStatic
    fun parseVcardObj(jsonObject: JSONObject, parser: XmlPullParser, eName: String?) {
        // A null name does nothing. Unknown names are not read, so the caller's loop steps into
        // their content.
        if (eName != null) {
            try {
                // Each known tag is stored under the same key, except is_admin_blocked, which
                // becomes isAdminBlocked. nextText leaves the parser on the element's end tag, and
                // a repeated tag replaces the earlier value.
                when (eName) {
                    "nickName" -> jsonObject.put("nickName", parser.nextText())
                    "name" -> jsonObject.put("name", parser.nextText())
                    "firstName" -> jsonObject.put("firstName", parser.nextText())
                    "status" -> jsonObject.put("status", parser.nextText())
                    "groupLongitude" -> jsonObject.put("groupLongitude", parser.nextText())
                    "email" -> jsonObject.put("email", parser.nextText())
                    "mobileNumber" -> jsonObject.put("mobileNumber", parser.nextText())
                    "groupLatitude" -> jsonObject.put("groupLatitude", parser.nextText())
                    "groupCategory" -> jsonObject.put("groupCategory", parser.nextText())
                    "image" -> jsonObject.put("image", parser.nextText())
                    "thumbImage" -> jsonObject.put("thumbImage", parser.nextText())
                    "created_at" -> jsonObject.put("created_at", parser.nextText())
                    "is_admin_blocked" -> jsonObject.put("isAdminBlocked",parser.nextText())
                    "statusPrivacyFlag" -> jsonObject.put("statusPrivacyFlag",parser.nextText())
                    "lastSeenPrivacyFlag" -> jsonObject.put("lastSeenPrivacyFlag",parser.nextText())
                    "groupType" -> jsonObject.put("groupType", parser.nextText())
                    "imagePrivacyFlag" -> jsonObject.put("imagePrivacyFlag", parser.nextText())
                    "subscription" -> jsonObject.put("subscription", parser.nextText())
                    "mobileNumberPrivacyFlag" -> jsonObject.put("mobileNumberPrivacyFlag",parser.nextText())
                    "sponsorGroup" -> jsonObject.put("sponsorGroup",parser.nextText())
                }
            } catch (e: Exception) {
                // A failed read is logged and leaves jsonObject with the fields put before it.
                LogMessage.e(e)
            }
        }
    }

    @JvmStatic
    fun parseVcard(parser: XmlPullParser, jsonObject: JSONObject) {
        // An end tag has the same depth as its start tag. A child closes one level deeper, so only
        // the closing tag of the element the parser started on matches this depth.
        val initialDepth = parser.depth
        try {
            do {
                val eventType = parser.next()
                when (eventType) {
                    Event.START_ELEMENT -> parseVcardObj(jsonObject, parser, parser.name)
                    Event.END_ELEMENT -> {
                        if (parser.depth == initialDepth) {
                            return
                        }
                    }
                    else -> {
                    }
                }
            }while (true)

        } catch (e: Exception) {
            // Any parser error ends the walk, and fields read so far stay in jsonObject.
            LogMessage.e(e)
        }
    }

    // -------------------------------------------------------------------------
    //  XMPP Specific
    // -------------------------------------------------------------------------

    /**
     * Get Jid without resource.
     *
     * @return the part before the first "/", or the given jid if it has none
     */
    fun getJidWithoutResource(jidResourse: String): String {
        // For example, "alice@host/phone" gives "alice@host", and "alice@host" is returned
        // unchanged.
        var bareAddress = jidResourse
        val temp = "/"
        if (jidResourse.contains(temp)) {
            bareAddress = jidResourse.split("/").toTypedArray()[0]
        }
        return bareAddress
    }

    /**
     * Parses the whole response and returns the text of the first result element at any depth, so
     * "<iq><result>42</result></iq>" gives "42".
     */
    fun parseResult(response: String?): String {
        try {
            val dbf = documentBuilderFactory
            val docBuilder = dbf.newDocumentBuilder()
            val xmlInput = InputSource()
            xmlInput.characterStream = StringReader(response)
            val doc = docBuilder.parse(xmlInput)

            // When no result element exists, item(0) is null and the cast throws, so the catch
            // returns "".
            val wwwTag = doc.getElementsByTagName("result").item(0) as Element
            return getCharacterDataFromElement(wwwTag)
        } catch (e: Exception){
            LogMessage.e(e)
            return ""
        }
    }
}
