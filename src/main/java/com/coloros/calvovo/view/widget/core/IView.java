/*
 * Declares what a view shown in its own window must supply: its View, its
 * WindowManager.LayoutParams, a method to update those params and an onCreate hook. The string
 * constants are window title values, one for each kind of window.
 */
package com.coloros.calvovo.view.widget.core;

import android.view.View;
import android.view.WindowManager;

public interface IView {
    String WINDOW_PARAM_TITLE_FLOAT_BAR_OPLUS = "ValbeRenEdgeFloatBar";
    String WINDOW_PARAM_TITLE_FLOAT_BAR = "ColorOSEdgeFloatBar";
    String WINDOW_PARAM_TITLE_OVERLAY = "ColorOSCalvoVo";
    String WINDOW_PARAM_TITLE_SNACK_BAR = "SmartSideBarSnackBar";
    String WINDOW_PARAM_TITLE_SCENE = "SmartSideBarSceneList";
    String WINDOW_PARAM_TITLE_TOAST = "SmartSideBarToast";
    String WINDOW_PARAM_TITLE_FILE_BAG = "SmartSidebarFileBag";
    String WINDOW_PARAM_TITLE_TRANSFER_DOCK = "SmartSidebarPriviVex";
    String WINDOW_PARAM_TITLE_ALL_APP_PANEL = "ColorOSEdgeFloatAllAppPanel";
    String WINDOW_PARAM_TITLE_GUIDE = "ColorOSEdgeGuide";

    void updateWindowParams();

    WindowManager.LayoutParams getWindowParams();

    View getView();

    void onCreate();
}
