/*
 * Lists the item kinds the user panel distinguishes, such as apps, buttons, spacing and scene
 * states.
 */
package com.oplus.view.calvovo.userpanel

enum class ViewType {
    RECENT_APP(),
    USER_APP(),
    APP_FOLDER(),
    ADD_BUTTON(),
    EDIT_BUTTON(),
    MARGIN(),
    EMPTY(),
    SCENE_PANEL(),
    SCENE_ASK(),
    SCENE_LOADING(),
}
