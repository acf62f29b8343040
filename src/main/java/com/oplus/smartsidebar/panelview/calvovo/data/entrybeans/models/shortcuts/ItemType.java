/*
 * Maps each item kind to a fixed integer code that getValue returns; the codes skip values, so
 * ordinal() cannot stand in for them.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.shortcuts;

public enum ItemType {
    ITEM_TYPE_APPLICATION(0),
    ITEM_TYPE_DEEP_SHORTCUT(1),
    ITEM_TYPE_FOLDER(3),
    ITEM_TYPE_APPWIDGET(5),
    ITEM_TYPE_SHORTCUT(6),
    ITEM_TYPE_CUSTOM_APPWIDGET(99);

    private int mValue;

    ItemType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
