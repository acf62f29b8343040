package com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder

/**
 * Type of items shown in MainPanel
 */
enum class ViewType {
    RECENT_APP,
    USER_APP,
    APP_FOLDER,
    ADD_BUTTON,
    EDIT_BUTTON,
    MARGIN,
    SCENE_ITEM,
    SCENE_ITEM_GT,
    SCENE_TITLE,
    SCENE_LINE,
    RECENT_FILE_ENTER,
    TRANSFER_DOCK_ENTER,
    /**
     * Scene items of this type show a bundled icon rather than a downloaded one.
     */
    VIDEO_ASSISTANT, // for scene item
    ADD_APP,
    RECENT_FILE_ENTER_H_S,
    TRANSFER_DOCK_ENTER_H_S,
    SCENE_TITLE_REALME
}
