package com.coloros.calvovo.models;

import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.ItemBean;

/**
 * A hook interface for EntryBean to different action when choose one entry.
 */
public interface EntryHook {
    /**
     * Called when user add the entry to panel.
     */
    default void onAdd() {

    }

    /**
     * Called when user delete the entry from panel.
     */
    default void onDelete() {

    }

    /**
     * Called when show the entry in panel.
     */
    default void onDisplay() {

    }

    /**
     * Update the entry bean for display.
     *
     * @param bean The bean to display.
     */
    default void setBean(ItemBean bean) {

    }

    /**
     * Called when user click the entry.
     */
    default void onLaunch() {

    }
}
