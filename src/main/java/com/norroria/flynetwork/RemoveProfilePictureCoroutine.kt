/*
 * Asks the server to remove the user's profile picture by sending a delete request whose status
 * field is "profile", and reports the result to the callback along with the shared map. On a
 * successful HTTP response whose body status is 200, the stored profile image and thumbnail
 * preferences are cleared. The callback is then told of success through a background runner. Any
 * other body status yields a failure with code 804 carrying the body message, and exceptions go to
 * the SDK's exception handler.
 */
package com.norroria.flynetwork

import com.norroria.FlyExtensions
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import com.norroria.flycommons.exception.FlyException
import com.norroria.flynetwork.model.DeleteRequest
import java.net.HttpURLConnection

@Suppress("SENSELESS_COMPARISON")
class RemoveProfilePictureCoroutine(private val sdk: FlyNetworkSdk, private val map: HashMap<String, Any?>, private val callback: FlyCallback){
    suspend operator fun invoke() {
        try {
            val deleteRequest = DeleteRequest()
            deleteRequest.status = "profile"

            // The request is added to the map before the call, so the map carries it even when the
            // call itself throws.
            FlyExtensions.addParams(map, deleteRequest)
            val response = sdk.apiCalls.deleteMessages(deleteRequest)
            if (response.isSuccessful && response.body()!!.status != null && response.body()!!.status == HttpURLConnection.HTTP_OK) {
                LogMessage.d("FLyNetwork", "#apicall removeProfilePicture response success")
                FlyExtensions.addMessage(map, response.body()!!.message!!)
                Prefs.save("profile_image", FlyExtensions.emptyStringFE())
                Prefs.save("profile_thumb_image", FlyExtensions.emptyStringFE())
                sdk.runOnBackground{callback.flyResponse(true, null, map)}
            } else {
                LogMessage.d("FLyNetwork", "#apicall removeProfilePicture response failure")
                FlyExtensions.addMessage(map, response.body()!!.message!!)
                sdk.runOnBackground {
                    callback.flyResponse(false,
                        FlyException(response.body()!!.message, 804), map)
                }
            }
        } catch (ex: Exception) {
            LogMessage.d("FLyNetwork", "#apicall removeProfilePicture response Exception")
            sdk.handleException(ex, map, callback)
        }
    }
}
