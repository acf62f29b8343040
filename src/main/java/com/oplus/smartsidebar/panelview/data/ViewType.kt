package com.oplus.smartsidebar.panelview.data

/**
 * Declaration order sets each constant's ordinal, so reordering changes those values.
 */
enum class ViewType {
    RECENT_APP, USER_APP, ALL_ICON, EDIT_ICON, EDIT_BUTTON,
    MARGIN, RECENT_FILE_ENTER, TRANSFER_DOCK_ENTER, EDIT_OCCUPANCY, ALL_APP_TABLE_TOOL,
    ALL_APP_TABLE_APP, ALL_APP_FOLDER_EXPAND, ALL_APP_FOLDER_COLLASPSE
}
