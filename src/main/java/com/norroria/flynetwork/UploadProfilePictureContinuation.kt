/*
 * Uploads a profile image file and reports the result through the callback. The file must exist
 * and be a regular file. Otherwise a FileNotFoundException is thrown and caught below, so a
 * missing file or a directory also ends in handleException. On an HTTP success with a body status
 * of 200, the body message and data go into the map and the callback gets true. Any other response
 * is reported as a failure whose message and code depend on which check failed.
 */
package com.norroria.flynetwork

import com.norroria.FlyExtensions
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.exception.FlyException
import com.norroria.flycommons.LogMessage
import java.io.File
import java.io.FileNotFoundException
import java.util.HashMap

internal suspend fun FlyNetworkSdk.uploadProfilePicture(file: File, map: HashMap<String, Any?>, callback: FlyCallback) {
    try {
        if (file.exists() && file.isFile) {
            val requestBody = createProfileUploadBody(file)
            val response = apiCalls.profileImageUpload(requestBody)
            if (response.isSuccessful && response.body()!!.status == 200) {
                LogMessage.d("FLyNetwork", "#apicall uploadProfilePicture  response success")
                FlyExtensions.addMessage(map, response.body()!!.message)
                FlyExtensions.addData(map, response.body()!!.data!!)
                runOnBackground {
                    callback.flyResponse(
                        true,
                        null,
                        map
                    )
                }
            } else {
                LogMessage.d("FLyNetwork", "#apicall uploadProfilePicture  response failure")
                // For example, an HTTP success whose body status is 500 reports the body message
                // with code 804, while an HTTP 413 reports the HTTP reason phrase with code 413.
                val failureMessage = if (response.isSuccessful) response.body()!!.message else response.message()
                FlyExtensions.addMessage(map, failureMessage)
                runOnBackground {
                    callback.flyResponse(
                        false,
                        FlyException(
                            failureMessage,
                            if (response.isSuccessful) 804 else response.code()
                        ),
                        map
                    )
                }
            }
        } else {
            throw FileNotFoundException("File not available in the given path ${file.absolutePath}")
        }
    } catch (e: java.lang.Exception) {
        LogMessage.d("FLyNetwork", "#apicall uploadProfilePicture  response Exception")
        handleException(e, map, callback)
    }
}
