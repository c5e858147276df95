/*
 * Converts call metadata between an array of CallMetaData key/value objects and a flat JSON object
 * string, and parses an encoded string into a Gson JsonElement. convertMetaDataArray builds the
 * JSON with Gson. convertMetaDataStringToArray parses with org.json, then passes the pairs through
 * pairKeyValues and addFormedMetaDataAsList. Each public method catches its own exceptions and
 * falls back to an empty string, an empty array or null instead of throwing.
 */
package com.norroria.utils

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.norroria.flycall.webrtc.CallLogger
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.models.CallMetaData

import org.json.JSONObject


object CallMetaDataUtils {

    private val TAG: String = "CallMetaDataUtils"

    /**
     * Copies each pair into the list as a CallMetaData. The caller always passes an empty list, so
     * inserting at index i keeps the pairs in their order and works as an append.
     */
    private fun addFormedMetaDataAsList(
        metaDataList: ArrayList<CallMetaData>,
        pair: MutableList<Pair<String, String>>
    ) {
        for (i in pair.indices) {
            val metaDataKey = pair[i].first
            val metaDataValue = pair[i].second
            metaDataList.add(i, CallMetaData(metaDataKey, metaDataValue))
        }

    }

    private fun pairKeyValues(
        jsonObject: JSONObject,
        pair: MutableList<Pair<String, String>>
    ) {
        // Adds one key/value pair per JSON key. An exception from getString is not caught here and
        // reaches the caller's catch.
        jsonObject.keys().forEach { keyStr ->
            val keyvalue: String = jsonObject.getString(keyStr)
            pair.add(Pair(keyStr, keyvalue))

        }
    }

    /**
     * Returns an empty string for a null or empty array or on any exception. Otherwise each
     * element becomes a string property, e.g. [(a, 1), (b, 2)] gives {"a":"1","b":"2"}.
     */
    fun convertMetaDataArray(inputCallMetaDataArray: Array<CallMetaData>?): String {
        CallLogger.callLog(TAG," #callflow  convertMetaDataArray inputCallMetaDataArray: \n"+inputCallMetaDataArray.toString())
        var callMetaDataOutput = ""

        try {
            if (!inputCallMetaDataArray.isNullOrEmpty()
                && inputCallMetaDataArray.toList().isNotEmpty()
            ) {
                val mapEntries: MutableList<Pair<String, String>> =
                    inputCallMetaDataArray.map {
                        // Values and keys keep their case.
                        val metaValue = it.value
                        Pair(it.key, metaValue)
                    }.toMutableList()
                val callMetaDataJson = JsonObject()
                for (entry in mapEntries) {
                    // A repeated key overwrites the earlier property, so only the last value for
                    // that key is kept.
                    callMetaDataJson.addProperty(entry.first, entry.second)
                }

                callMetaDataOutput = callMetaDataJson.toString()
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            LogMessage.e(TAG,"Exception while convertMetaDataArray ")
        }
        CallLogger.callLog(TAG," #callflow  convertMetaDataArray callMetaDataOutput: \n"+callMetaDataOutput)

        return callMetaDataOutput
    }


    fun convertMetaDataStringToArray(inputCallMetaDataString: String): Array<CallMetaData> {
        CallLogger.callLog(TAG," #callflow  convertMetaDataStringToArray inputCallMetaDataString: $inputCallMetaDataString")
        // An empty input, a parse failure and the final fallback all yield an empty array, never
        // null.
        if (inputCallMetaDataString.isNotEmpty()) {
            try {
                val inputCallMetaDataStringReplaced =
                    inputCallMetaDataString.replace("\\", "")
                val callMetaDataJson = JSONObject(inputCallMetaDataStringReplaced)

                val mapEntries: MutableList<Pair<String, String>> =
                    mutableListOf<Pair<String, String>>()
                val messageMetaDataList: ArrayList<CallMetaData> = arrayListOf()

                CallLogger.callLog(TAG," #callflow  convertMetaDataStringToArray callMetaDataJson: \n"+callMetaDataJson)

                pairKeyValues(callMetaDataJson, mapEntries)

                addFormedMetaDataAsList(messageMetaDataList, mapEntries)

                CallLogger.callLog(TAG," #callflow  convertMetaDataStringToArray messageMetaDataList: \n"+messageMetaDataList)

                return messageMetaDataList.toTypedArray()
            } catch (exception: Exception) {
                LogMessage.e(TAG,"Exception while convertMetaDataStringToArray ")
                exception.printStackTrace()
                return arrayOf<CallMetaData>()

            }
        }
        return arrayOf<CallMetaData>()
    }

    fun convertMetaDataStringToElement(encodedMetaData: String): JsonElement? {
        val gson = Gson()
        return try {
            // A null parse result (e.g. empty input) fails here and is handled below
            val metaDataElement: JsonElement = gson.fromJson(encodedMetaData, JsonElement::class.java)
            metaDataElement
        } catch (exception: Exception) {
            exception.printStackTrace()
            LogMessage.e("CallMeta","Exception while convertMetaDataStringToElement")
            null
        }
    }
}
