/*
 * Thirteen item kinds, covering apps, folders, buttons, margins, scene rows and recent files.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel

/**
 * 视图类型
 * View type
 */
enum class ViewType {
  RECENT_APP,
  USER_APP,
  APP_FOLDER,
  ADD_BUTTON,
  EDIT_BUTTON,
  MARGIN,
  SCENE_ASK,
  SCENE_LOADING,
  SCENE_ITEM,
  SCENE_ITEM_GT,
  SCENE_TITLE,
  SCENE_LINE,
  RECENT_FILE,
}
