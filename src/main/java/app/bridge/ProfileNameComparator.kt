/*
 * Orders profiles by name, ignoring case.
 */
package app.bridge

import com.norroria.api.contacts.ProfileDetails

internal class ProfileNameComparator : Comparator<ProfileDetails> {
    override fun compare(profile1: ProfileDetails, profile2: ProfileDetails): Int {
        // compareValues puts a null name before any non-null one; "alice" sorts before "Bob".
        return compareValues(profile1.name?.lowercase(), profile2.name?.lowercase())
    }
}
