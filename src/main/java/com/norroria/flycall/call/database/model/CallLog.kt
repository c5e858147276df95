/*
 * Holds one call-history record as a mutable data class; every constructor field has a default, so
 * a record can be built empty and filled field by field, with unset values left null or false.
 */
package com.norroria.flycall.call.database.model

import androidx.annotation.Keep

/**
 * The androidx Keep annotation stops code shrinking from removing or renaming this class, so its
 * field names survive release builds.
 */
@Keep
data class CallLog(
    var roomId: String? = null,
    var groupId: String? = null,
    var fromUser: String? = null,
    var toUser: String? = null,
    var userList: ArrayList<String>? = null,
    var inviteUserList: ArrayList<String>? = null,
    var callType: String? = null,
    var callMode: String? = null,
    var callerDevice: String? = null,
    var startTime: Long? = null,
    var endTime: Long? = null,
    var callTime: Long? = null,
    var callState: Int? = null,
    var sessionStatus: String? = null,
    var isSync: Boolean = false,
    var isDisplay: Boolean = false,
    var isCarbonAnswered: Boolean = false,
    var nickName: String? = null,
    var profileImage: String? = null,
    var mobileNumber: String? = null,
    var searchKey: String? = null,
    var isDeleted: Boolean = false,
    var callMetaData: String? = null
) {
    // Kept out of the constructor, so it takes no part in equals, hashCode, toString or copy
    var rowId: Long = 0
}
