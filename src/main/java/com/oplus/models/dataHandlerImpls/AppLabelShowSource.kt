package com.oplus.models.dataHandlerImpls

import b.a.a.b.g
import b.a.a.b.h

internal object AppLabelShowSource : h<Boolean> {

    override fun a(emitter: g<Boolean>) {
        // The value is inverted: with concise mode on, app labels are hidden, so false is emitted.
        emitter.a(!SettingDataHandlerImpl.mIsShowConcise)
    }
}
