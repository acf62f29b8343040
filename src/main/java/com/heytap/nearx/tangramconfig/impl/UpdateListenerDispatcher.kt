/*
 * Fans each ConfigCacheStrategy callback out to the listeners registered through addListener, off
 * the caller's thread. Update notices run on Scheduler. Status, state and check notices run on
 * ThreadUtil2, with each listener wrapped so that a throw is swallowed and the rest still run.
 * Listeners live in a copy-on-write list, so dispatch sees a snapshot while others are added.
 */
package com.heytap.nearx.tangramconfig.impl

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.CheckUpdateStatus
import com.heytap.nearx.tangramconfig.bean.CheckResult
import com.heytap.nearx.tangramconfig.bean.CheckUpdateInfo
import com.heytap.nearx.tangramconfig.observable.Scheduler
import com.heytap.nearx.tangramconfig.util.ThreadUtil2
import api.ConfigCacheStrategy
import java.util.concurrent.CopyOnWriteArrayList

internal class UpdateListenerDispatcher(private val controller: TangramConfigCtrl) :
    ConfigCacheStrategy {

    override fun onConfigUpdated(state: CheckResult) {
        // Runs on Scheduler, not ThreadUtil2, and has no per-listener catch, unlike the other
        // three callbacks.
        Scheduler.execute {
            listeners.forEach {
                it.onConfigUpdated(state)
            }
        }
    }

    override fun onCheckUpdateStatus(status: CheckUpdateStatus) {
        ThreadUtil2.execute(
            r = {
                listeners.forEach {
                    try {
                        it.onCheckUpdateStatus(status)
                    } catch (t: Throwable) {
                        // a failing listener must not stop the others
                    }
                }
            }
        )
    }

    /**
     * The copy-on-write list lets a dispatch loop on a worker thread iterate a stable snapshot
     * while addListener runs concurrently.
     */
    private val listeners = CopyOnWriteArrayList<ConfigCacheStrategy>()

    override fun onStateChanged(state: CheckResult) {
        ThreadUtil2.execute(
            r = {
                listeners.forEach {
                    try {
                        it.onStateChanged(state)
                    } catch (t: Throwable) {
                        // a failing listener must not stop the others
                    }
                }
            }
        )
    }

    override fun onConfigChecked(checkupdateInfo: CheckUpdateInfo, configVersionInfo: CheckResult) {
        ThreadUtil2.execute(
            r = {
                listeners.forEach {
                    try {
                        it.onConfigChecked(checkupdateInfo, configVersionInfo)
                    } catch (t: Throwable) {
                        // a failing listener must not stop the others
                    }
                }
            }
        )
    }

    fun addListener(updateListener: ConfigCacheStrategy) {
        // A listener already present (by equals) is not added twice, so it gets each event once.
        if (!listeners.contains(updateListener)) {
            listeners.add(updateListener)
        }
    }
}
