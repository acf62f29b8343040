package com.oplus.smartsidebar.panelview.privivex.cloudsync.condition

import com.oplus.smartsidebar.panelview.privivex.cloudsync.operation.ISyncCondition

/**
 * 特殊模式监听条件
 */
class SpecialModeCondition : ISyncCondition {

    /**
     * Always available, so this condition never blocks sync.
     */
    override fun checkAvailable(): Boolean {
        // nothing to do
        return true
    }

    /**
     * The callback is dropped, so no change is ever reported.
     */
    override fun registerCallback(callback: ISyncCondition.ConditionCallback) {
        // nothing to do
    }

    override fun release() {
        // nothing to do
    }
}
