/*
 * Reports which settings switches on the sidebar settings page can be found by system search, and
 * how that page is launched and titled. getSwitchStates returns one boolean per search key, and
 * feature flags decide each value. isAvailable lets the page be searched only when edge-panel
 * support is on.
 */
package calvovo.settings;

import com.coloros.smartsidebar.R;

import app.res.DrawableIds;
import app.res.StringIds;

import android.content.Context;

import com.coloros.common.utils.CommonFeatureOption;
import com.coloros.calvovo.utils.CalvoVoFeatureOption;
import com.coloros.calvovo.utils.CalvoVoUtils;

import java.util.HashMap;
import java.util.Map;

public class CalvoVoSearchEntry extends SearchEntry {
    public final String action;
    public final String activityName;

    public CalvoVoSearchEntry(String action, String activityName) {
        this.action = action;
        this.activityName = activityName;
    }
    @Override
    public String getAction() {
        return action;
    }

    @Override
    public String getActivityName() {
        return activityName;
    }
    @Override
    public Map<String, Boolean> getSwitchStates(Context context, boolean sideBarEnable) {
        Map<String, Boolean> result = new HashMap<>();
        // With the sidebar off, all six keys are reported false, whatever the feature flags say.
        if (!sideBarEnable) {
            result.put("key_slide_type", false);
            result.put("key_permanent", false);
            result.put("key_panel_category", false);
            result.put("key_com_oplus_calvovo_smartbar_recent", false);
            result.put("key_concise", false);
            result.put("key_transfer_dock", false);
            return result;
        }
        result.put("key_slide_type", true);
        // The transfer-dock key is reported off whenever the shield flag is set, even with the
        // sidebar on.
        if (CalvoVoFeatureOption.IS_SHIELD_TRANSFER_DOCK) {
            result.put("key_transfer_dock", false);
        } else {
            result.put("key_transfer_dock", true);
        }
        if (!CalvoVoFeatureOption.IS_GLOBAL_INPUT_SUPPORTED) {
            result.put("key_permanent", false);
        } else {
            result.put("key_permanent", true);
        }

        result.put("key_panel_category", true);

        // The recent-apps key is true only when the common version flag sIsVersionExp is false.
        if (!CommonFeatureOption.sIsVersionExp) {
            result.put("key_com_oplus_calvovo_smartbar_recent", true);
        } else {
            result.put("key_com_oplus_calvovo_smartbar_recent", false);
        }

        result.put("key_concise", true);
        return result;
    }

    @Override
    public boolean isAvailable(Context context) {
        return CalvoVoFeatureOption.IS_EDGE_PANEL_SUPPORT;
    }

    @Override
    public PageDescriptor getPageInfo(int rank) {
        return new PageDescriptor(rank, R.xml.fragment_calvovo_settings,
                null, DrawableIds.settings_smart_sidebar_ic);
    }

    @Override
    public int[] getTitleResIds() {
        // The OS version must be above 22 for special_function_title; version 22 or lower falls
        // back to coloros_ep_quick_tools.
        boolean isHighSDK = CalvoVoUtils.getOsVersion() > 22;
        final int QuickTitleRes =
                isHighSDK ? StringIds.special_function_title
                        : StringIds.coloros_ep_quick_tools;
        // Returns two titles. The first is auxiliary_functions when is14P1andUpper holds,
        // otherwise the version-picked title. The settings title comes second.
        return new int[] {CalvoVoUtils.is14P1andUpper() ? StringIds.auxiliary_functions : QuickTitleRes, StringIds.coloros_ep_settings_title};
    }
}
