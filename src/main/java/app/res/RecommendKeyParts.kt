/*
 * Returns each service address as a list. The global setting under the matching key is read on
 * every property access; a set value becomes a one-element list holding the whole value, and an
 * unset setting becomes an empty list.
 */
package app.res

import android.provider.Settings
import com.coloros.common.App

/**
 * Parts of the service addresses the panel talks to. The addresses are not held in the program:
 * each comes from a global setting (the loopback stand-in's address in a test set-up), and an
 * unset setting gives no parts.
 */
object RecommendKeyParts {
    /** Recommended-apps service base URL. */
    const val KEY_RECOMMEND_URL = "smartsidebar_recommend_server_url"

    /** User-survey service base URL. */
    const val KEY_SURVEY_URL = "smartsidebar_survey_server_url"

    /** Transfer-dock study page. */
    const val KEY_TRANSFER_STUDY_URL = "smartsidebar_transfer_study_url"

    /**
     * App.sContext must be set before any property is read.
     */
    private fun partsOf(key: String): List<String> =
        Settings.Global.getString(App.sContext.contentResolver, key)?.let { listOf(it) } ?: emptyList()

    val parts: List<String>
        get() = partsOf(KEY_RECOMMEND_URL)

    val SIDE_BAR_URL_SURVEY: List<String>
        get() = partsOf(KEY_SURVEY_URL)

    /**
     * All four study-page properties read the same key, so they always return equal lists.
     */
    val foldUrlParts: List<String>
        get() = partsOf(KEY_TRANSFER_STUDY_URL)

    val phoneUrlParts: List<String>
        get() = partsOf(KEY_TRANSFER_STUDY_URL)

    val foldUrlParts14P1: List<String>
        get() = partsOf(KEY_TRANSFER_STUDY_URL)

    val phoneUrlParts14P1: List<String>
        get() = partsOf(KEY_TRANSFER_STUDY_URL)
}
