/*
 * Maps each kind of launcher item to a fixed int code, returned by getValue; the codes are not
 * consecutive, so use getValue rather than ordinal.
 */
package com.oplus.view.data.entrybeans.models.shortcuts;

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
