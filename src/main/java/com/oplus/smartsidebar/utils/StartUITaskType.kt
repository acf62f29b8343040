/*
 * Names ten UI task kinds as plain enum constants, including NONE.
 */
package com.oplus.smartsidebar.utils

enum class StartUITaskType {
    NONE,
    SAU,
    PERMISSION,
    TRANSFER_DOCK,
    HIDE_GUIDE,
    START_LOGIN,
    SHOW_USER_PANEL,
    SHOW_FILE_DOCK_PANEL,
    SHOW_RECEPTION_WINDOW,
    GESTURE_GUIDE
}
