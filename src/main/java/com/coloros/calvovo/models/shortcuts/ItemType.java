/*
 * Gives each item kind a fixed integer code through getValue; the codes skip numbers, so FOLDER
 * has ordinal 2 but code 3.
 */
package com.coloros.calvovo.models.shortcuts;

public enum ItemType {
    ITEM_TYPE_APPLICATION(0),
    ITEM_TYPE_DEEP_SHORTCUT(1),
    ITEM_TYPE_FOLDER(3),
    ITEM_TYPE_APPWIDGET(5),
    ITEM_TYPE_SHORTCUT(6),
    ITEM_TYPE_CUSTOM_APPWIDGET(99);

    private int mValue;

    private ItemType(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
