/*
 * Saves panel and float bar settings as string key/value pairs under the edge_panel category and
 * writes them back on restore, and also restores a user list from a file. onBackup reads each
 * setting through CalvoVoSettingsValueProxy and turns it into a string, and onRestore parses each
 * entry back by its key, so the key spellings and value formats in the two methods must match.
 * Most values round-trip as integers, but the two sync ids stay raw strings, the float bar
 * position is parsed as a float and the column style as a boolean. Each restored entry is handled
 * on its own, so one bad value does not stop the rest.
 */
package com.coloros.calvovo.backuprestore;

import android.content.Context;

import com.coloros.common.backuprestore.AbsBackupRestoreProxy;
import com.coloros.common.settingsvalue.AbsSettingsValueProxy;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy;
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.CloudSyncSwitchHelper;
import com.oplus.smartsidebar.utils.ThreadUtil;
import com.oplus.smartsidebar.utils.CalvoVoFileUtil;

import java.io.FileDescriptor;
import java.util.HashMap;
import java.util.Map;

/**
 * Backup and restore some content.
 *
 */
public class CalvoVoBackupRestoreProxy extends AbsBackupRestoreProxy {
    private static final String TAG = "CalvoVoBackupRestoreProxy";
    /**
     * the key of backup and restore
     */
    private static final String CATEGORY_EDGE_PANEL = "edge_panel";
    private static final int TAB_SETTING_NUM = 3;

    @Override
    public String getCategory() {
        DebugLog.d(TAG, "getCategory", CATEGORY_EDGE_PANEL);
        return CATEGORY_EDGE_PANEL;
    }

    @Override
    public Map<String, String> onBackup(Context context) {
        DebugLog.d(TAG, "onBackup");
        // The result is a HashMap, so its keys have no fixed order, and onRestore does not depend
        // on any order between entries.
        Map<String, String> map = new HashMap<>();
        //all setting contents
        map.put("edge_panel_toggle",
                String.valueOf(CalvoVoSettingsValueProxy.getToggleState(context)));
        map.put("file_declaration",
                String.valueOf(CalvoVoSettingsValueProxy.getFileDeclarationStatus(context)));
        map.put("sidebar_declaration",
                String.valueOf(CalvoVoSettingsValueProxy.getSidebarDeclarationStatus(context)));
        map.put("edge_panel_overlay_show_recent",
                String.valueOf(CalvoVoSettingsValueProxy.getOverlayShowRecent(context)));
        map.put("edge_panel_concise_mode",
                String.valueOf(CalvoVoSettingsValueProxy.getOverlayShowConcise(context)));
        map.put("sidebar_recommend_declaration",
                String.valueOf(CalvoVoSettingsValueProxy.getRecommendedStatus(context)));
        map.put("slide_hided_sidebar_tutorial",
                String.valueOf(CalvoVoSettingsValueProxy.getSlideHidedBarTutorial(context)));
        map.put("edge_panel_style_column",
                String.valueOf(CalvoVoSettingsValueProxy.isPanelDualColumnStyle(context)));
        map.put("edge_panel_transfer_dock",
                String.valueOf(CalvoVoSettingsValueProxy.getOverlayPriviVexSwitch(context)));
        map.put("edge_panel_cloud_sync_by_mobile_connect",
                String.valueOf(CalvoVoSettingsValueProxy.getOverlayCloudSyncByCellularConnect(context)));
        map.put("edge_panel_transfer_dock_sync",
                String.valueOf(CalvoVoSettingsValueProxy.getOverlayPriviVexSync(context)));
        map.put("key_transfer_dock_guide",
                String.valueOf(CalvoVoSettingsValueProxy.getPriviVexGuideShow(context)));
        map.put("key_transfer_dock_agree_cloud_sync_no_login",
                String.valueOf(CalvoVoSettingsValueProxy.getAgreeCloudSyncNotLogin(context)));
        // The two cloud sync ids are stored as returned, without String.valueOf, and onRestore
        // sets them back as they are, before any number parsing.
        map.put("key_open_cloud_sync_id", CalvoVoSettingsValueProxy.getOpenCloudSyncId());
        map.put("key_allow_cellular_sync_id", CalvoVoSettingsValueProxy.getAllowCellularSyncId());
        map.put("edge_panel_system_ui_slide_gesture",
                String.valueOf(CalvoVoSettingsValueProxy.getSystemUiSlideGestureEnable(context)));
        map.put("edge_panel_gesture_red_point_state",
                String.valueOf(CalvoVoSettingsValueProxy.getGestureRedPointState(context)));
        map.put("gesture_tutorial",
                String.valueOf(CalvoVoSettingsValueProxy.getGestureTutorial(context)));
        map.put("edge_panel_float_bar_permanent",
                String.valueOf(CalvoVoSettingsValueProxy.getFloatBarPermanentEnable(context)));
        map.put("edge_panel_os_float_bar_alpha",
                String.valueOf(CalvoVoSettingsValueProxy.getFloatBarAlpha(context)));
        map.put("key_float_bar_position",
                String.valueOf(CalvoVoSettingsValueProxy.getFloatBarPosition(context)));
        map.put("key_float_bar_permanent_mode_size",
                String.valueOf(CalvoVoSettingsValueProxy.getFloatBarSize(context)));
        // The left/right side is read straight from secure settings with a default of 0, so a
        // device that never set it backs up 0, which restores as false.
        map.put("key_float_bar_left_right",
                String.valueOf(AbsSettingsValueProxy.getSecureIntValue(context, "key_float_bar_left_right", 0)));
        return map;
    }

    @Override
    public void onRestore(Context context, Map<String, String> map) {
        DebugLog.d(TAG, "onRestore");
        // Inside the lambda, return only ends the current entry and moves to the next key; it does
        // not leave onRestore.
        map.forEach((key, value) -> {
            try {
                // Keys whose values are not integers are matched before integer parsing, because
                // values such as true, backed up for the column style, would fail
                // Integer.parseInt.
                if (key.equals("key_open_cloud_sync_id")) {
                    CalvoVoSettingsValueProxy.setOpenCloudSyncId(context, value);
                    return;
                }

                if (key.equals("key_allow_cellular_sync_id")) {
                    CalvoVoSettingsValueProxy.setAllowCellularSyncId(context, value);
                    return;
                }

                if (key.equals("key_float_bar_position")) {
                    // The position is parsed as a float, so a value such as 0.5 is restored as is;
                    // the integer path below would reject it.
                    CalvoVoSettingsValueProxy.setFloatBarPosition(context, Float.parseFloat(value));
                    return;
                }

                if (key.equals("edge_panel_style_column")) {
                    CalvoVoSettingsValueProxy.setPanelColumnStyle(context, Boolean.parseBoolean(value));
                    return;
                }

                // Every key not handled above goes through Integer.parseInt first, even keys the
                // switch ignores; a value like true or 0.5 throws NumberFormatException, which the
                // catch logs before moving on to the next entry.
                int intValue = Integer.parseInt(value);
                switch (key) {
                    case "edge_panel_toggle":
                        CalvoVoSettingsValueProxy.setToggleState(context, intValue);
                        break;
                    case "edge_panel_float_bar_permanent":
                        CalvoVoSettingsValueProxy.setFloatBarPermanentEnable(context, intValue);
                        break;
                    case "edge_panel_overlay_show_recent":
                        CalvoVoSettingsValueProxy.setOverlayShowRecent(context, intValue);
                        break;
                    case "edge_panel_os_float_bar_alpha":
                        CalvoVoSettingsValueProxy.setFloatBarAlpha(context, intValue);
                        break;
                    case "sidebar_declaration":
                        CalvoVoSettingsValueProxy.setSidebarDeclaration(context, intValue);
                        break;
                    case "file_declaration":
                        CalvoVoSettingsValueProxy.setFileDeclaration(context, intValue);
                        break;
                    case "edge_panel_concise_mode":
                        CalvoVoSettingsValueProxy.setOverlayShowConcise(context, intValue);
                        break;
                    case "slide_hided_sidebar_tutorial":
                        CalvoVoSettingsValueProxy.setSlideHidedBarTutorial(context, intValue);
                        break;
                    case "gesture_tutorial":
                        CalvoVoSettingsValueProxy.setGestureTutorial(context, intValue);
                        break;
                    case "edge_panel_transfer_dock":
                        CalvoVoSettingsValueProxy.setOverlayPriviVexSwitch(context, intValue);
                        break;
                    case "edge_panel_transfer_dock_sync":
                        // Turning sync on (value 1) is skipped when the account is not associated,
                        // which leaves the current setting as it is; 0 or any other value is
                        // restored.
                        if (intValue == 1 && !CloudSyncSwitchHelper.isPriviVexAccountAssociated()) {
                            DebugLog.d(TAG, "restore cloudsycn switch failed,case not associated on account");
                            return;
                        }
                        CalvoVoSettingsValueProxy.setOverlayPriviVexSync(context, intValue);
                        break;
                    case "edge_panel_cloud_sync_by_mobile_connect":
                        CalvoVoSettingsValueProxy.setOverlayCloudSyncByCellularConnect(context, intValue);
                        break;
                    case "key_transfer_dock_guide":
                        CalvoVoSettingsValueProxy.setPriviVexGuideShow(context, intValue);
                        break;
                    case "key_transfer_dock_agree_cloud_sync_no_login":
                        CalvoVoSettingsValueProxy.setAgreeCloudSyncNotLogin(context, intValue);
                        break;
                    case "key_float_bar_permanent_mode_size":
                        CalvoVoSettingsValueProxy.setFloatBarSize(context, intValue);
                        break;
                    case "key_float_bar_left_right":
                        // Only 1 maps to true; 0 or any other number, such as 2, restores false.
                        CalvoVoSettingsValueProxy.setFloatBarLeftRight(context, intValue == 1 ? true : false);
                        break;
                    case "sidebar_recommend_declaration":
                        CalvoVoSettingsValueProxy.setRecommendedStatus(context, intValue);
                        break;
                    case "edge_panel_system_ui_slide_gesture":
                        CalvoVoSettingsValueProxy.setSystemUiSlideGestureEnable(context, intValue);
                        break;
                    case "edge_panel_gesture_red_point_state":
                        CalvoVoSettingsValueProxy.setGestureRedPointState(context, intValue);
                        break;
                    // Numeric values under unknown keys are parsed and then ignored.
                    default:
                        break;
                }
            } catch (NumberFormatException e) {
                // Only number-format failures are caught here; the failing key is skipped and the
                // loop carries on.
                DebugLog.e(TAG, "onRestore", e);
            }
        });
    }

    @Override
    public void onRestore(Context context, FileDescriptor fileDescriptor) {
        // The user list is written on the IO handler's thread, so this method returns before the
        // write finishes; updateNeedUpdateUserList runs only after writeFileUserList completes,
        // within the same posted task.
        ThreadUtil.INSTANCE.getMIOHandler().post(() -> {
            CalvoVoFileUtil.getInstance().writeFileUserList(context, fileDescriptor);
            CalvoVoSettingsValueProxy.updateNeedUpdateUserList(context);
        });
    }
}
