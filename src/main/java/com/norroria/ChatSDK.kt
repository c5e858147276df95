/*
 * Holds process-wide SDK settings in a singleton object, filled in only by Builder.build(). Build
 * checks the domain URL and licence key and throws FlyException with code 799 on bad input. It
 * then saves the settings to Prefs, starts the base network and copies the values into the
 * object's private fields. The getters read those fields, except isMobileNumberLoginEnabled, which
 * reads Prefs. Calling a getter of a lateinit field before a successful build throws.
 */
package com.norroria

import com.norroria.api.ChatManager
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import com.norroria.flycommons.exception.FlyException

object ChatSDK {
    private lateinit var domainBaseUrl: String
    private lateinit var storageFolderName: String
    private lateinit var licenseKey: String

    private var enableMobileNumberLogin: Boolean = false

    private var maximumRecentChatPin: Int = 4

    /**
     * This is the default before any build: creation on, 250 members, admin-only membership
     * changes. A build with no config replaces it with a stricter fallback.
     */
    private var groupConfig: GroupConfig? = GroupConfig.Builder()
        .enableGroupCreation(true)
        .setMaximumMembersInAGroup(250)
        .onlyAdminCanAddOrRemoveMembers(true)
        .build()

    /**
     * Each setter changes this builder and returns it through apply, so calls can be chained.
     * Nothing reaches ChatSDK until build() runs.
     */
    data class Builder(
        private var domainBaseUrl: String? = null,
        private var storageFolderName: String? = null,
        private var licenseKey: String? = null,
        private var enableMobileNumberLogin: Boolean = false,
        private var isTrialLicenceKey: Boolean = true,
        private var maximumRecentChatPin: Int = 4,
        private var groupConfig: GroupConfig? = null,
        private var useProfileName: Boolean = false,
        private var ivKey: String? = null
    ) {

        fun setDomainBaseUrl(baseUrl: String) = apply { this.domainBaseUrl = baseUrl }

        fun setGroupConfiguration(groupConfig: GroupConfig) = apply { this.groupConfig  = groupConfig }

        fun setLicenseKey(licenseKey: String) = apply { this.licenseKey = licenseKey }

        fun setMediaFolderName(folderName: String) = apply { this.storageFolderName = folderName }

        fun useProfileName(useProfileName: Boolean) = apply { this.useProfileName = useProfileName }
        /**
         * For setting the value for [enableMobileNumberLogin].
         */
        fun enableMobileNumberLogin(enableMobileNumberLogin: Boolean) = apply { this.enableMobileNumberLogin = enableMobileNumberLogin }

        fun setIsTrialLicenceKey(isTrialLicenceKey: Boolean) = apply { this.isTrialLicenceKey = isTrialLicenceKey }

        // A call with no argument resets the limit to 4.
        fun setMaximumPinningForRecentChat(maximumRecentChatPin: Int = 4) = apply { this.maximumRecentChatPin = maximumRecentChatPin }

        fun setIVKey(ivKey: String) = apply { this.ivKey = ivKey }

        fun build(): ChatSDK {

            if (this.domainBaseUrl.isNullOrEmpty())
                throw FlyException("Domain url cannot be empty", 799)
            // The URL must start with "http" and end with "/". A value with no trailing slash
            // throws here, before anything is saved.
            if (!this.domainBaseUrl!!.endsWith("/", true) || !this.domainBaseUrl!!.startsWith("http"))
                throw FlyException("Invalid Domain url", 799)

            // Only null or empty is rejected; the key's format is not checked.
            if (licenseKey.isNullOrEmpty())
                throw FlyException("Invalid Licence key", 799)

            // A build with no config supplied gets group creation disabled, at most 3 members, and
            // no admin-only rule.
            groupConfig = groupConfig ?: GroupConfig.Builder()
                .enableGroupCreation(false)
                .setMaximumMembersInAGroup(3)
                .onlyAdminCanAddOrRemoveMembers(false)
                .build()

            // Prefs are written before initNetwork and before the in-memory fields are set.
            Prefs.save("com.norroria.base_url", domainBaseUrl!!)
            // A null or empty folder name becomes "IxvoDor".
            storageFolderName = if (storageFolderName.isNullOrEmpty()) "IxvoDor" else storageFolderName!!
            Prefs.save("folder_name", storageFolderName!!)
            Prefs.save("licenseKey", licenseKey!!)
            Prefs.save("use_profile_name", useProfileName)
            Prefs.save("enable_mobile_number_login", enableMobileNumberLogin)
            Prefs.save("is_trial_licence_key", isTrialLicenceKey)
            // i_vector is written only for a non-blank ivKey. Otherwise any value already stored
            // is kept.
            if (!this@Builder.ivKey.isNullOrBlank()) {
                Prefs.save("i_vector", this@Builder.ivKey!!)
            }
            // The licence key is used only when no profile_i_vector is stored, so later builds
            // with a different key leave the first value in place.
            if (Prefs.getString("profile_i_vector").isNullOrBlank()) {
                Prefs.save("profile_i_vector", licenseKey!!)
            }

            // An IllegalStateException from network setup is logged here, and build goes on and
            // still returns.
            initNetwork()

            // These lateinit fields are only ever set here, after validation has passed.
            ChatSDK.domainBaseUrl = domainBaseUrl!!
            ChatSDK.storageFolderName = storageFolderName!!
            ChatSDK.licenseKey = licenseKey!!

            ChatSDK.enableMobileNumberLogin = this@Builder.enableMobileNumberLogin

            ChatSDK.maximumRecentChatPin = this@Builder.maximumRecentChatPin
            ChatSDK.groupConfig = groupConfig!!

            return ChatSDK
        }

    }

    /**
     * Catches only IllegalStateException; any other exception propagates out of build() after
     * Prefs have already been written.
     */
    private fun initNetwork() {
        try {
            ChatManager.sdkComponent.initializeBaseNetwork()
        } catch (e: IllegalStateException) {
            LogMessage.e("CHATSDK_initialization_error", "networkComponentInitialize error : $e")
        }
    }

    /**
     * Throws UninitializedPropertyAccessException if no build has completed in this process.
     */
    public fun getDomainBaseUrl(): String = domainBaseUrl

    public fun getLicenseKey(): String = licenseKey

    public fun getMediaFolderName(): String = storageFolderName

    /**
     * For getting the value of [enableMobileNumberLogin].
     */
    public fun isMobileNumberLoginEnabled() = Prefs.getBoolean("enable_mobile_number_login")

    /**
     * To get group configuration that honored by IxvoDor
     * @return [GroupConfig]
     */

    public fun getGroupConfiguration(): GroupConfig = groupConfig ?: GroupConfig.Builder()
        .enableGroupCreation(false)
        .setMaximumMembersInAGroup(3)
        .onlyAdminCanAddOrRemoveMembers(false)
        .build()
        .also { groupConfig = it }

    /**
     * For getting the value of [maximumRecentChatPin].
     */
    public fun getMaximumRecentPinChatCount() = maximumRecentChatPin

}
