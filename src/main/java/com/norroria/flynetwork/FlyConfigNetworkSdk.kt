/*
 * Fetches the SDK's license configuration from a config API and reports the outcome through one
 * FlyCallback call. initializeSDKWithLicenseKey checks connectivity, encrypts the license key and
 * calls configApiCalls in a coroutine. A body status of 200 goes to licenseConfigSuccessResponse,
 * and anything else goes to handleHttpError. On success the base url and trial flag are saved to
 * Prefs and networking is rebuilt. If a user is logged in under a different saved base url,
 * logoutInitializedChatSdk instead logs out, clears chat state, saves the new values and
 * reinitializes SDK components. A single map built per request collects the status code, message
 * and params returned to the caller.
 */
package com.norroria.flynetwork

import android.content.Context
import com.norroria.FlyExtensions
import com.norroria.FlyExtensions.addHttpStatusCode
import com.norroria.FlyExtensions.addMessage
import com.norroria.FlyExtensions.addParams
import com.norroria.FlyExtensions.isInternetAvailable
import com.norroria.R
import com.norroria.api.ChatEventsManager
import com.norroria.api.ChatManager
import com.norroria.api.FlyCore
import com.norroria.api.network.FlyNetwork
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flycommons.exception.FlyException
import com.norroria.flycommons.models.CommonDTO
import com.norroria.flynetwork.model.licensedetails.LicenseDetailRequest
import com.norroria.flynetwork.model.licensedetails.LicenseDetailRequestModel
import com.norroria.flynetwork.model.licensedetails.LicenseDetailResponse
import retrofit2.Response
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * The class is a CoroutineScope on Dispatchers.IO, but initializeSDKWithLicenseKey launches in a
 * separate CoroutineScope built only from the exception handler. With no dispatcher given, that
 * work runs on Dispatchers.Default.
 */
class FlyConfigNetworkSdk(val context: Context, private val configApiCalls: ConfigApiCalls) : CoroutineScope {

    /**
     * Only throwables that escape the launch block's try/catch reach this handler, such as an
     * Error, which `catch (ex: Exception)` does not catch. They are logged and the callback is
     * never invoked.
     */
    private val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        LogMessage.e("FLyNetwork", throwable)
    }

    /**
     * With a SupervisorJob, one failing child coroutine does not cancel its siblings.
     */
    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    /**
     * Both messages are lazy, so the string resource is read only on first use.
     */
    private val noInternetMessage by lazy {
        context.getString(R.string.fly_no_internet_toast_message)
    }

    private val apiExceptionMessage by lazy {
        context.getString(R.string.fly_error_api_exception)
    }

    /**
     * Every path reports failure with FlyException code 805, and only the map's status and message
     * differ. A 403 whose message matches the session-limit text exactly, case included, becomes
     * 405 with a device-limit prompt. Other codes pass through unchanged; for example, 404 with
     * "Not Found" puts 404 and "Not Found" into the map.
     */
    private suspend fun handleHttpError(map: HashMap<String, Any>, httpCode: Int, msg: String, flyCallback: FlyCallback) {
        when (httpCode) {
            403 -> {
                // Session limit reached: reported with its own status code and message
                if(msg == "You have reached maximum sessions allowed.") {
                    map.addHttpStatusCode(405)
                    map.addMessage("You have reached the maximum device limit, If you want to continue one of your device will logged out. Do you want to continue?")
                } else {
                    map.addHttpStatusCode(403)
                    map.addMessage(msg)
                }
                executeCodeInMainThread {
                    flyCallback.flyResponse(
                        false,
                        FlyException(FlyExtensions.getString(R.string.fly_network_error), 805),
                        map
                    )
                }
            }
            else -> {
                map.addHttpStatusCode(httpCode)
                map.addMessage(msg)
                executeCodeInMainThread {
                    flyCallback.flyResponse(
                        false,
                        FlyException(FlyExtensions.getString(R.string.fly_network_error), 805),
                        map
                    )
                }
            }
        }
    }

    /**
     * This suspends until the block has run on the main thread, so every callback routed through
     * it reaches the caller on Main.
     */
    private suspend fun executeCodeInMainThread(block: () -> Unit) = withContext(Dispatchers.Main) {
        block()
    }

    private suspend fun licenseConfigSuccessResponse(
        response: Response<LicenseDetailResponse>,
        map: HashMap<String, Any>,
        flyCallback: FlyCallback
    ) {
        try {
            // The `!!` operators throw if the body, data, apiBaseUrl or trialMode is null. The
            // catch below then reports failure with that raw exception rather than a FlyException.
            val apiBaseUrl = response.body()?.data?.apiBaseUrl!!
            val trialMode = response.body()?.data?.trialMode!!

            if (apiBaseUrl.isNotEmpty() && !apiBaseUrl.equals("", false)) {
                // A trailing slash is ensured, so "base" becomes "base/" and "base/" stays as it
                // is. The stored url and the comparison with the saved url both use this form.
                val completeUrl = if (!apiBaseUrl.endsWith("/", true)) "$apiBaseUrl/" else apiBaseUrl

                val baseUrl: String? = Prefs.getString("com.norroria.base_url")

                // A different base url while logged in requires logging out first
                if (SharedPreferenceManager.instance.getBoolean("is_logged_in")
                    && baseUrl != null
                    && baseUrl.isNotEmpty()
                    && baseUrl != completeUrl) {
                    // This is an early return: logoutInitializedChatSdk saves the values and
                    // invokes flyCallback itself, and that callback is not wrapped in
                    // executeCodeInMainThread.
                    logoutInitializedChatSdk(completeUrl, trialMode, map, flyCallback)
                    return
                }

                Prefs.save("com.norroria.base_url", completeUrl)
                Prefs.save("is_trial_licence_key", trialMode)
                ChatManager.getSdkComponent().initializeBaseNetwork()
                LogMessage.d("FLyNetwork", "#api licenseConfigSuccessResponse: apiBaseUrl from response:${response.body()?.data?.apiBaseUrl}")
                // The caller receives the url and trial flag in the map under the same keys used
                // in Prefs.
                map.addParams(completeUrl, "com.norroria.base_url")
                map.addParams(trialMode, "is_trial_licence_key")
                map.addMessage("License Config API Success")

                executeCodeInMainThread {
                    flyCallback.flyResponse(true, null, map)
                }
            } else {
                // An empty url is reported as a failure with a null throwable, and nothing is
                // saved.
                map.addMessage("Base Url Empty")
                executeCodeInMainThread {
                    flyCallback.flyResponse(false, null, map)
                }
            }
        } catch (exception: Exception) {
            LogMessage.e("FLyNetwork", "#api Exception While parsing details from config api response")
            exception.printStackTrace()
            executeCodeInMainThread {
                flyCallback.flyResponse(false, exception, map)
            }
        }
    }

    /**
     * The method returns immediately, and the result arrives later through initializeSDKCallback.
     */
    fun initializeSDKWithLicenseKey(licenseDetailRequestModel: LicenseDetailRequestModel, initializeSDKCallback: FlyCallback) {
        LogMessage.d("FLyNetwork", "#apicall initializeSDKWithLicenseKey")
        val map = hashMapOf<String, Any>()
        val request = LicenseDetailRequest(licenseDetailRequestModel.licenseKey)
        if (context.isInternetAvailable()) {
            CoroutineScope(coroutineExceptionHandler).launch {
                val response: Response<LicenseDetailResponse>
                val status: Int?
                try {
                    // An encryption failure is caught below and reported as status 500 with the
                    // API exception message.
                    val encryptedKey = FlyUtils.encryptString(request.licenseKey, licenseDetailRequestModel.encryptKey, licenseDetailRequestModel.encryptIv)
                    response = configApiCalls.getLicenseConfigDetails(encryptedKey)
                    if (response.isSuccessful && response.body() != null) {
                        LogMessage.d("FLyNetwork", "#apicall getLicenseConfigDetails: success!!")
                        // The body status is separate from the HTTP code. For example, HTTP 200
                        // with a body status of 403 goes to handleHttpError with 403 and the
                        // body's message.
                        status = response.body()!!.status
                        if (200 == status) {
                            LogMessage.d("FLyNetwork", "#apicall getLicenseConfigDetails response Success")
                            licenseConfigSuccessResponse(response, map, initializeSDKCallback)
                        } else {
                            LogMessage.d("FLyNetwork", "#apicall getLicenseConfigDetails failure response")
                            // A null status or message in the body throws here, and the catch
                            // below turns it into a 500.
                            handleHttpError(map, response.body()!!.status!!, response.body()!!.message!!, initializeSDKCallback)
                        }
                    } else {
                        LogMessage.d("FLyNetwork", "#apicall getLicenseConfigDetails: failure!!")
                        // A non-2xx reply or an empty body uses the HTTP code and the response's
                        // reason phrase.
                        handleHttpError(map, response.code(), response.message(), initializeSDKCallback)
                    }
                } catch (ex: Exception) {
                    LogMessage.d("FLyNetwork", "#api call getLicenseConfigDetails: exception!!")
                    ex.printStackTrace()
                    handleHttpError(map, 500, apiExceptionMessage, initializeSDKCallback)
                }
            }

        } else {
            // This runs synchronously on the caller's thread, with no coroutine launched.
            reportNoInternet(CommonDTO(map, initializeSDKCallback))
        }
    }

    /**
     * The logout callback ignores isSuccess and throwable, so cleanup and the switch to the new
     * base url proceed whatever the logout outcome was.
     */
    private fun logoutInitializedChatSdk(baseUrl: String, trialMode: Boolean, map: HashMap<String, Any>, flyCallback: FlyCallback) {
        LogMessage.v("FLyNetwork", "#chat logoutInitializedChatSDK")
        FlyNetwork.logout(object : FlyCallback{
            override fun flyResponse(
                isSuccess: Boolean,
                throwable: Throwable?,
                data: HashMap<String, Any>
            ) {
                try {
                    // The steps run in order: calls and the server connection are closed, chat is
                    // disconnected, the current call user is cleared and user preferences are
                    // cleared. Only after that are the new url and trial flag saved.
                    FlyCore.disconnectFromCallAndCloseServerConnection()
                    ChatManager.disconnect()
                    CallManager.setCurrentUserId("")
                    FlyCore.clearUserPreferenceFromChatSDK()
                    Prefs.save("com.norroria.base_url", baseUrl)
                    Prefs.save("is_trial_licence_key", trialMode)
                    map.addParams(baseUrl, "com.norroria.base_url")
                    map.addParams(trialMode, "is_trial_licence_key")
                    ChatEventsManager.getProfileEventsListener()?.onLoggedOut()
                    // The SDK components are rebuilt before redirecting to the start activity.
                    reinitializeSdkComponent()
                    FlyCore.redirectToStartActivity()
                    // Success is reported even if reinitializeSdkComponent failed, because that
                    // method swallows its own exceptions.
                    flyCallback.flyResponse(true, null, map)
                } catch (exception: Exception) {
                    LogMessage.e("FLyNetwork", "#api Exception While parsing details from config api response")
                    exception.printStackTrace()
                    // A failure in any cleanup step stops the remaining steps and reports code
                    // 805.
                    flyCallback.flyResponse(
                        false,
                        FlyException(FlyExtensions.getString(R.string.fly_network_error), 805),
                        map
                    )
                }
            }
        })
    }

    /**
     * The DI instance is cleared, then the SDK component and FlyNetwork are recreated. Any
     * exception is only logged.
     */
    private fun reinitializeSdkComponent(){
        try {
            ChatManager.getSdkComponent().clearDIinstance()
            ChatManager.initializeSdkComponent()
            FlyNetwork.reinitialize()
        } catch (e: Exception) {
            LogMessage.e("KSV_init", "#reintializeSDKComponent exception $e")
            LogMessage.e("FLyNetwork", "#reintializeSDKComponent exception $e")
        }
    }

    /**
     * The no-internet message goes both into the map and into a FlyException with code 800.
     */
    private fun reportNoInternet(dto: CommonDTO) {
        dto.data.addMessage(noInternetMessage)
        val exception = FlyException(noInternetMessage, 800)
        exception.printStackTrace()
        dto.flyCallback.flyResponse(false, exception, dto.data)
    }
}
