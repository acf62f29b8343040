/*
 * Enum of eight share-composition constants; only their names and declaration order are defined
 * here.
 */
package com.oplus.smartsidebar.panelview.filebag.view.operation

enum class DataShareCompose {
    IMG_TXT,
    SINGLE_TXT,
    MORE_TXT,
    IMG_TXT_OTHER,
    TXT_OTHER,
    MORE_IMG,
    MORE_OTHER,
    INTENT
}
