/*
 * Puts the CalvoVo settings into a fixed state when the recovery operation runs. The main toggle
 * is written as 1 only when neither the light-OS flag nor the edge-panel-default-off option is
 * set. Every other setting then gets a fixed value or a reset call through
 * CalvoVoSettingsValueProxy. Last, the sidebar input region is reset and the resident UI service
 * is unbound.
 */
package com.coloros.calvovo.recoverysettings;

import android.content.Context;
import android.util.Log;

import com.coloros.common.recoverysettings.AbsRecoveryProxy;
import com.coloros.common.utils.CommonFeatureOption;
import com.coloros.calvovo.utils.CalvoVoFeatureOption;
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy;
import com.oplus.smartsidebar.permanent.models.ResidentDataManager;
import com.oplus.smartsidebar.utils.InputUtils;

public class CalvoVoRecoveryProxy extends AbsRecoveryProxy {

    private static final String TAG = "CalvoVoRecoveryProxy";

    @Override
    public void doRecoveryOperation(Context context) {
        Log.d(TAG, "doRecoveryOperation() sIsLightOS = " + CommonFeatureOption.sIsLightOS + " sDefaultOff = "
                + CalvoVoFeatureOption.IS_EDGE_PANEL_DEFAULT_OFF);
        // Both flags must be false for the toggle to become 1; for example, a light OS with the
        // edge panel not default-off still takes the else branch and writes 0.
        if (!CommonFeatureOption.sIsLightOS && !CalvoVoFeatureOption.IS_EDGE_PANEL_DEFAULT_OFF) {
            CalvoVoSettingsValueProxy.setToggleState(context, 1);
        } else {
            CalvoVoSettingsValueProxy.setToggleState(context, 0);
        }
        // Each write below is unconditional, so recovery gives the same result whatever value the
        // toggle took above.
        CalvoVoSettingsValueProxy.setFileDeclaration(context, -1);
        CalvoVoSettingsValueProxy.setSidebarDeclaration(context, -1);
        CalvoVoSettingsValueProxy.setOverlayShowRecent(context, CalvoVoSettingsValueProxy.SHOW_RECENT_DEFAULT);
        CalvoVoSettingsValueProxy.setOverlayShowConcise(context, 0);
        CalvoVoSettingsValueProxy.setSlideHidedBarTutorial(context, -1);
        CalvoVoSettingsValueProxy.setRecommendedStatus(context, -1);
        CalvoVoSettingsValueProxy.setPanelColumnStyle(context, true);
        CalvoVoSettingsValueProxy.setSystemUiSlideGestureEnable(context, -1);
        CalvoVoSettingsValueProxy.setGestureRedPointState(context, 0);
        CalvoVoSettingsValueProxy.setGestureTutorial(context, -1);
        CalvoVoSettingsValueProxy.setFloatBarPermanentEnable(context, 1);
        CalvoVoSettingsValueProxy.setFloatBarAlpha(context, 40);
        CalvoVoSettingsValueProxy.setFloatBarSize(context, -1);
        // These reset calls pass no value, so the values they restore come from the proxy, not
        // from this method.
        CalvoVoSettingsValueProxy.resetFloatBarLeftRight(context);
        CalvoVoSettingsValueProxy.resetFloatBarPosition(context);
        CalvoVoSettingsValueProxy.setOverlayPriviVexSwitch(context, 1);
        CalvoVoSettingsValueProxy.setOverlayCloudSyncByCellularConnect(context, -1);
        CalvoVoSettingsValueProxy.setOverlayPriviVexSync(context, -1);
        CalvoVoSettingsValueProxy.setPriviVexGuideShow(context, -1);
        CalvoVoSettingsValueProxy.resetOpenCloudSyncId(context);
        CalvoVoSettingsValueProxy.resetAllowCellularSyncId(context);
        // The in-memory sidebar region and the UI service binding are reset only after all stored
        // settings have been written.
        InputUtils.resetSidebarRegion();
        ResidentDataManager.INSTANCE.unbindUiService();
        Log.d(TAG, "doRecoveryOperation end");
    }

}
