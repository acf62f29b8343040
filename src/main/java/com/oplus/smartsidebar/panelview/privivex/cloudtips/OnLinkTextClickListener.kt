/*
 * Callback for a tapped link in the tips; it receives the current sync data.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudtips

import com.oplus.smartsidebar.panelview.privivex.cloudsync.bean.SyncData

interface OnLinkTextClickListener {
    fun onClick(data: SyncData?)
}
