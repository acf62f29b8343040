/*
 * Describes the transfer dock settings page as a SearchEntry whose page XML and titles are fixed
 * and whose switch states are read from settings at call time. When
 * CalvoVoFeatureOption.IS_SHIELD_TRANSFER_DOCK is set, isAvailable hides the page and every switch
 * state is false.
 */
package calvovo.settings

import com.coloros.smartsidebar.R

import android.content.Context
import app.res.DrawableIds
import app.res.StringIds
import com.coloros.calvovo.utils.CalvoVoFeatureOption
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.CloudSyncSwitchHelper

class PriviVexItem(private val mTargetAction: String, private val mTargetClassName: String) : SearchEntry() {
    companion object {
    }

    override fun getAction(): String = mTargetAction

    override fun getActivityName(): String = mTargetClassName

    override fun getSwitchStates(context: Context?, isInSearchAction: Boolean): MutableMap<String, Boolean?> {
        val switchStates: MutableMap<String, Boolean?>
        switchStates = mutableMapOf()
        // When the dock is shielded, all four keys are false whatever isInSearchAction is.
        if (CalvoVoFeatureOption.IS_SHIELD_TRANSFER_DOCK) {
            switchStates.put("key_transfer_dock", false)
            switchStates.put("key_transfer_study", false)
            switchStates.put("key_cloud_sync_by_mobile_connect", false)
            switchStates.put("key_cloud_sync", false)
        } else {
            switchStates.put("key_transfer_dock", isInSearchAction)
            switchStates.put("key_transfer_study", isInSearchAction)
            // Each proxy value counts as on only when it equals 1; any other value turns the
            // dependent keys off.
            val isAppList = (1 == (CalvoVoSettingsValueProxy.getOverlayPriviVexSwitch(context)))
            val isCardList = (1 == (CalvoVoSettingsValueProxy.getOverlayPriviVexSync(context)))
            val isCloudSyncStatusOn = !(CloudSyncSwitchHelper.isCloudOff(true))

            // Cloud sync needs the search action, an app list value of 1 and cloud sync not off.
            // The mobile connect key also needs a card list value of 1, so search true, app list
            // 1, card list 0 and cloud on gives true for key_cloud_sync and false for the mobile
            // connect key.
            switchStates.put("key_cloud_sync", isInSearchAction && isAppList && isCloudSyncStatusOn)
            switchStates.put("key_cloud_sync_by_mobile_connect", isInSearchAction && isAppList && isCardList && isCloudSyncStatusOn)
        }
        return switchStates
    }


    override fun getPageInfo(order: Int): PageDescriptor {
        return PageDescriptor(
                order,
                R.xml.fragment_ep_transfer_dock_setting,
                null,
                DrawableIds.settings_smart_sidebar_ic
        )
    }

    override fun getTitleResIds(): IntArray {
        return intArrayOf(titleRes,
                StringIds.coloros_ep_settings_title,
                StringIds.coloros_ep_settings_transfer_dock_function_title)
    }

    override fun isAvailable(context: Context?): Boolean {
        // Requires edge panel support and no transfer dock shielding; context is not read.
        return CalvoVoFeatureOption.IS_EDGE_PANEL_SUPPORT && !CalvoVoFeatureOption.IS_SHIELD_TRANSFER_DOCK
    }

}
