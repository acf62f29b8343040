/*
 * Searches only a group's direct children, comparing each with equals. Preferences inside nested
 * groups are not found.
 */
package com.oplus.smartsidebar.utils

import androidx.preference.Preference
import androidx.preference.PreferenceGroup

object PreferenceUtils {
    /** Whether [preference] is a direct child of [group]. */
    @JvmStatic
    fun containsPreference(group: PreferenceGroup, preference: Preference): Boolean =
        (0 until group.preferenceCount).any { group.getPreference(it) == preference }
}
