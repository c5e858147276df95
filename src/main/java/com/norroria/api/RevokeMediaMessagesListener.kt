/*
 * Revoke callback that logs the same debug line whether isSuccess is true or false.
 */
package com.norroria.api

import com.norroria.flycommons.LogMessage
import com.norroria.utils.DeleteApiUtils

class RevokeMediaMessagesListener : DeleteApiUtils.OnRevoke {
    override fun isRevokeSuccessful(isSuccess: Boolean) {
        LogMessage.d("ChatManager", "revoke successful")
    }

}
