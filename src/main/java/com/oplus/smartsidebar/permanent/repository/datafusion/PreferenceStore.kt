package com.oplus.smartsidebar.permanent.repository.datafusion

import com.oplus.smartsidebar.utils.KeyValueStore

/**
 * Data fusion state: scene rule update time and language, scene guide and reminder counters.
 */
object PreferenceStore : KeyValueStore("data_fusion_preferences")
