/*
 * Describes the About page to the settings search framework: which activity and action open it,
 * which XML page and icon back it, and under which title path it appears.
 */
package com.oplus.smartsidebar.settings

import com.coloros.smartsidebar.R

import android.content.Context
import app.res.DrawableIds
import app.res.StringIds
import com.coloros.calvovo.utils.CalvoVoFeatureOption
import calvovo.settings.SearchEntry
import calvovo.settings.PageDescriptor

class AboutSearchItem(private val mTargetAction: String, private val mTargetClassName: String) : SearchEntry() {

    override fun getActivityName() = mTargetClassName

    override fun getAction() = mTargetAction

    override fun getPageInfo(activityId: Int) = PageDescriptor(activityId, R.xml.fragment_about, null, DrawableIds.settings_smart_sidebar_ic)

    /**
     * Title path runs from the inherited titleRes through the panel settings title down to the
     * About title.
     */
    override fun getTitleResIds() = intArrayOf(
        titleRes,
        StringIds.coloros_ep_settings_title,
        StringIds.coloros_ep_about
    )

    /**
     * Returns a fresh map with key_about_root always false; context and seedlingOpened are not
     * consulted.
     */
    override fun getSwitchStates(context: Context?, seedlingOpened: Boolean): MutableMap<String, Boolean> {
        val switchStates: MutableMap<String, Boolean> = HashMap()
        switchStates["key_about_root"] = false
        return switchStates
    }

    override fun isAvailable(context: Context) = CalvoVoFeatureOption.IS_EDGE_PANEL_SUPPORT
}
