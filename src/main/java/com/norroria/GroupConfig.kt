/*
 * Collects group settings through a chainable builder that rejects member caps above 300.
 */
package com.norroria

import com.norroria.flycommons.exception.FlyException

/**
 * Because the constructor is private, instances come only from Builder.build, after the cap check.
 */
class GroupConfig private constructor(val enableGroup: Boolean, val maxMembersCount: Int, val adminOnlyAddRemoveAccess: Boolean) {
    data class Builder(
        private var enableGroup: Boolean = true,
        private var maxMembersCount: Int = 300,
        private var adminOnlyAddRemoveAccess: Boolean = true
    ) {

        /**
         * apply returns this builder, so the setters can be chained in any order.
         */
        fun enableGroupCreation(value: Boolean) = apply {
            enableGroup = value
        }

        fun setMaximumMembersInAGroup(value: Int) = apply {
            maxMembersCount = value
        }

        fun onlyAdminCanAddOrRemoveMembers(value: Boolean) = apply {
            adminOnlyAddRemoveAccess = value
        }

        fun build(): GroupConfig {
            // A cap of 300 passes and 301 throws with code 799; the check runs at build time, not
            // when the value is set.
            if (maxMembersCount > 300) {
                throw FlyException("Maximum members count cannot exceed 300", 799)
            }
            return GroupConfig(enableGroup, maxMembersCount, adminOnlyAddRemoveAccess)
        }
    }
}
