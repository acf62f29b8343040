/*
 * Emits the current SettingDataHandlerImpl.mIsShowRecent value to each subscriber, read at the
 * moment of subscription.
 */
package com.oplus.models.dataHandlerImpls

import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

internal object RecentShowSource : ObservableOnSubscribe<Boolean> {

    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        emitter.onNext(SettingDataHandlerImpl.mIsShowRecent)
    }
}
