/*
 * Describes the float bar settings page as a SearchEntry. The constructor values are returned as
 * the target action and activity. The page XML, the breadcrumb titles and the per-key switch
 * states each depend on CalvoVoFeatureOption.IS_SYSTEM_UI_GESTURE_SUPPORT.
 */
package calvovo.settings

import com.coloros.smartsidebar.R

import android.content.Context
import app.res.DrawableIds
import app.res.StringIds
import com.coloros.calvovo.utils.CalvoVoFeatureOption
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy

class FloatBarSettingsItem(private val mTargetAction: String, private val mTargetClassName: String) : SearchEntry() {
    companion object {
    }

    override fun getAction(): String = mTargetAction

    override fun getActivityName(): String = mTargetClassName

    /**
     * With gesture support, key_float_bar is never written. In a search action, key_gesture_study
     * takes the system UI slide gesture setting and the six item keys take its negation, so an
     * enabled gesture gives true for key_gesture_study and false for the rest. Outside a search,
     * every key is false.
     */
    override fun getSwitchStates(context: Context?, isInSearchAction: Boolean): MutableMap<String, Boolean?> {
        val switchStates: MutableMap<String, Boolean?>
        if (CalvoVoFeatureOption.IS_SYSTEM_UI_GESTURE_SUPPORT) {
            switchStates = HashMap()
            if (!isInSearchAction) {
                setItemSwitches(switchStates, false)
                switchStates.put("key_gesture_study", false)
            } else {
                val isSystemUiGestureEnable = CalvoVoSettingsValueProxy.isSystemUiSlideGestureEnable(context)
                switchStates.put("key_gesture_study", isSystemUiGestureEnable)
                setItemSwitches(switchStates, !isSystemUiGestureEnable)
            }
        } else {
            // Without gesture support, key_permanent_switch and key_gesture_study stay false, and
            // the other six keys mirror isInSearchAction.
            switchStates = mutableMapOf()
            switchStates.put("key_float_bar", isInSearchAction)
            switchStates.put("key_permanent_switch", false)
            switchStates.put("key_gesture_study", false)
            switchStates.put("key_size", isInSearchAction)
            switchStates.put("key_alpha", isInSearchAction)
            switchStates.put("key_up_and_down_position", isInSearchAction)
            switchStates.put("key_left_and_right_position", isInSearchAction)
            switchStates.put("key_floatBar_reduction", isInSearchAction)
        }
        return switchStates
    }

    /**
     * The second argument is written unchanged to all six keys. Callers pass false or the negated
     * gesture setting, not the search flag itself.
     */
    private fun setItemSwitches(switchStates: MutableMap<String, Boolean?>, isInSearchAction: Boolean) {
        switchStates.put("key_permanent_switch", isInSearchAction)
        switchStates.put("key_size", isInSearchAction)
        switchStates.put("key_alpha", isInSearchAction)
        switchStates.put("key_up_and_down_position", isInSearchAction)
        switchStates.put("key_left_and_right_position", isInSearchAction)
        switchStates.put("key_floatBar_reduction", isInSearchAction)
    }

    /**
     * Depends only on the edge panel feature flag; context is not read.
     */
    override fun isAvailable(context: Context?): Boolean {
        return CalvoVoFeatureOption.IS_EDGE_PANEL_SUPPORT
    }


    override fun getPageInfo(order: Int): PageDescriptor {
        return PageDescriptor(
                order,
                if (CalvoVoFeatureOption.IS_SYSTEM_UI_GESTURE_SUPPORT) R.xml.floatbar_settings_preferences else R.xml.floatbar_settings_without_gesture_preferences,
                null,
                DrawableIds.settings_smart_sidebar_ic
        )
    }


    /**
     * Built from the inherited titleRes, the edge panel settings title, and then either the slide
     * type title or the float bar title, chosen by gesture support.
     */
    override fun getTitleResIds(): IntArray {
        return intArrayOf(titleRes,
                StringIds.coloros_ep_settings_title,
                if (CalvoVoFeatureOption.IS_SYSTEM_UI_GESTURE_SUPPORT) StringIds.coloros_ep_settings_slide_type_title else StringIds.coloros_ep_settings_floatbar_title)
    }


}
