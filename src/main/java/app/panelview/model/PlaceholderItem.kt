package app.panelview.model

/**
 * An empty row that takes the leading place of a file bag list (view type 11, a margin row).
 */
class PlaceholderItem(name: String) : ViewData(VIEW_TYPE_MARGIN, name, 0)
