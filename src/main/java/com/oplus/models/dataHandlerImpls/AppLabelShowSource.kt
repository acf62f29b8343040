/*
 * Emits the negation of SettingDataHandlerImpl.mIsShowConcise once per subscription, so true means
 * concise mode is off.
 */
package com.oplus.models.dataHandlerImpls

import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

internal object AppLabelShowSource : ObservableOnSubscribe<Boolean> {

    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        emitter.onNext(!SettingDataHandlerImpl.mIsShowConcise)
    }
}
