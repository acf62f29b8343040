/*
 * Describes the privacy settings page to the settings search framework, giving the activity and
 * action that open it, the backing XML page and icon, and its title path.
 */
package com.oplus.smartsidebar.settings

import com.coloros.smartsidebar.R

import android.content.Context
import app.res.DrawableIds
import app.res.StringIds
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.CalvoVoFeatureOption
import calvovo.settings.SearchEntry
import calvovo.settings.PageDescriptor

class PrivacySearchItem(private val mTargetAction: String, private val mTargetClassName: String) : SearchEntry() {

    override fun getActivityName() = mTargetClassName

    override fun getAction() = mTargetAction

    override fun getPageInfo(activityId: Int) = PageDescriptor(activityId, R.xml.fragment_privacy, null, DrawableIds.settings_smart_sidebar_ic)

    override fun getTitleResIds() = intArrayOf(
        titleRes,
        StringIds.coloros_ep_settings_title,
        StringIds.coloros_ep_privacy
    )

    /**
     * key_recommend is the inverse of CommonFeatureOption.sIsVersionExp: false when that flag is
     * set and true otherwise. Context and seedlingOpened are ignored.
     */
    override fun getSwitchStates(context: Context?, seedlingOpened: Boolean): MutableMap<String, Boolean> {
        val switchStates: MutableMap<String, Boolean> = HashMap()
        switchStates["key_recommend"] = !CommonFeatureOption.sIsVersionExp
        return switchStates
    }

    /**
     * Listed only when CalvoVoFeatureOption.IS_EDGE_PANEL_SUPPORT is true.
     */
    override fun isAvailable(context: Context) = CalvoVoFeatureOption.IS_EDGE_PANEL_SUPPORT
}
