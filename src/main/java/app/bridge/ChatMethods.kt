package app.bridge

import com.norroria.ChatSDK
import com.norroria.GroupConfig
import com.norroria.flycommons.exception.FlyException
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result

/** The chat channel's methods, one a bridge job, each named after the SDK call it makes. */
internal object ChatMethods {

    @JvmStatic
    fun initializeSdk(call: MethodCall, result: Result) {
        try {
            val builder = ChatSDK.Builder()
                .setDomainBaseUrl(call.argument<String>("domainBaseUrl") ?: "")
                .setLicenseKey(call.argument<String>("licenseKey") ?: "")
                .setMediaFolderName(call.argument<String>("mediaFolderName") ?: "")
                .setIsTrialLicenceKey(call.argument<Boolean>("isTrialLicenceKey") ?: true)
                .enableMobileNumberLogin(call.argument<Boolean>("enableMobileNumberLogin") ?: false)
                .useProfileName(call.argument<Boolean>("useProfileName") ?: false)
                .setMaximumPinningForRecentChat(call.argument<Int>("maximumRecentChatPin") ?: 4)
            call.argument<String>("ivKey")?.let { builder.setIVKey(it) }
            call.argument<Map<String, Any>>("groupConfig")?.let {
                builder.setGroupConfiguration(
                    GroupConfig.Builder()
                        .enableGroupCreation(it["enableGroupCreation"] as? Boolean ?: true)
                        .setMaximumMembersInAGroup((it["maxMembersCount"] as? Number)?.toInt() ?: 300)
                        .onlyAdminCanAddOrRemoveMembers(it["onlyAdminCanAddOrRemoveMembers"] as? Boolean ?: true)
                        .build()
                )
            }
            builder.build()
            result.success(true)
        } catch (e: FlyException) {
            result.error(e.errorCode.toString(), e.message, null)
        }
    }
}
