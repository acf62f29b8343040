package com.oplus.smartsidebar.panelview.privivex.cloudsync.operation

/**
 * One thing a sync pass needs (setting on, network, account, no special mode).
 */
interface ISyncCondition {

    /** Marker for the callbacks each condition reports its changes to. */
    interface ConditionCallback

    fun checkAvailable(): Boolean

    fun registerCallback(callback: ConditionCallback)

    fun release()
}
