/*
 * Turns a config query into an Observable that reruns the query whenever the config's state calls
 * for a new result. query registers this executor as a state listener on the config trace. It
 * returns the observable mapped onto the io scheduler, where each emission of configCode runs
 * realQuery, and a null result or an unnamed File is reported through emitError. State arrives
 * both on subscribe, read from the current trace, and later through invoke, while the fired flag
 * limits the first-time branch to the period before any event has fired. Disposing unregisters the
 * listener.
 */
package com.heytap.nearx.tangramconfig.impl

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.bean.ConfigState
import com.heytap.nearx.tangramconfig.bean.QueryParams
import com.heytap.nearx.tangramconfig.observable.ErrorHandler
import com.heytap.nearx.tangramconfig.observable.Observable
import com.heytap.nearx.tangramconfig.observable.OnSubscribe
import com.heytap.nearx.tangramconfig.observable.Scheduler
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

internal class ObservableQueryExecutor<T : Any>(cloudConfig: TangramConfigCtrl, configCode: String) :
    QueryExecutor<T>(cloudConfig, configCode), (Int) -> Unit, ErrorHandler {

    private val cloudConfig = cloudConfig
    private val localResult = cloudConfig.getConfigTrace(configCode)
    /**
     * Set by every fireEvent; once true, later Loaded or Failed states are no longer treated as a
     * first-time event.
     */
    private val fired = AtomicBoolean(false)

    private val observable = Observable.create<String>(object : OnSubscribe<String> {
        override
        fun subscribe(subscriber: (String) -> Unit) {

            // when takes the first match, so once the config is started the Updated check below is
            // never reached. A started config in any other state waits for onStateChanged.
            val netResult = localResult.state()
            when {
                cloudConfig.isStarted() -> {
                    // 配置已经初始化过
                    if (ConfigState.isLoaded(netResult)
                        || ConfigState.isFailed(netResult)
                    ) {
                        fireEvent("onConfigSubscribed, fireEvent user localResult ${localResult.stateInfo()}")
                    }
                }
                ConfigState.isUpdated(netResult)
                        || ConfigState.isFailed(netResult)
                -> {
                    fireEvent("onConfigSubscribed, fireEvent with netResult $netResult")
                }
                else -> {
                    cloudConfig.logger.info(
                        tag = tag,
                        msg = "onConfigSubscribed, wait for Init ..."
                    )
                }
            }
        }
    }) {
        // Dispose callback: stops further state callbacks to this executor.
        localResult.unregister(this)
        cloudConfig.logger.info(
            tag = tag,
            msg = "onDisposed, unregister current observable ... "
        )
    }

    override fun <R : Any> query(queryParams: QueryParams, adapter: ResultAdapter): R? {
        // Registered before the observable is returned, so later state changes reach invoke.
        localResult.register(this)
        return observable
            .observeOn(Scheduler.io())
            .map<Any?> {
                val query = realQuery<Any>(queryParams, adapter)
                // A null result emits an error and also falls through the else branch, mapping to
                // null.
                query ?: onError(IllegalStateException("未匹配到符合条件的数据"))
                when (query) {
                    is File -> if (query.name.isEmpty()) {
                        onError(IllegalStateException("未匹配到符合条件的文件"))
                        null
                    } else query
                    else -> query
                }
            } as R
    }

    override
    fun invoke(arg: Int) {
        onStateChanged(arg)
    }

    private fun onStateChanged(state: Int) {
        when {
            // An Updated state or a change reported by the trace always fires, whatever fired
            // holds.
            ConfigState.isUpdated(state)
                    || localResult.hasChanged(state)
            -> {
                fireEvent("onConfigChanged, fireEvent with state: ${localResult.stateInfo()}...")
            }
            // First time to init
            cloudConfig.isStarted() && !fired.get() -> {
                when {
                    // With sync enabled, a Loaded state does not fire here; the next event waits
                    // for an Updated or changed state.
                    ConfigState.isLoaded(state)
                            && !cloudConfig.isSyncEnabled()
                    -> {
                        fireEvent("onConfigLoaded, fireEvent for first time, state: ${localResult.stateInfo()}")
                    }
                    ConfigState.isFailed(state) -> {
                        fireEvent("onConfigFailed, fireEvent for first time, state: ${localResult.stateInfo(true)}")
                    }
                    else -> {
                        cloudConfig.logger.info(
                            tag = tag,
                            msg = "onConfigStateChanged,  need not fireEvent, state: ${localResult.stateInfo()}"
                        )
                    }
                }
            }
            else -> cloudConfig.logger.info(
                tag = tag,
                msg = "onConfigStateChanged,  needn't fireEvent, state: ${localResult.stateInfo()}"
            )
        }
    }

    private fun fireEvent(msg: String) {
        // The emitted configCode drives the mapped realQuery on the io scheduler.
        observable.emit(configCode)
        fired.set(true)
        cloudConfig.logger.info(
            tag = tag,
            msg = msg
        )
    }

    override fun onError(it: Throwable) {
        observable.emitError(it)
    }

}
