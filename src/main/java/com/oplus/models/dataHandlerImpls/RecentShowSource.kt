package com.oplus.models.dataHandlerImpls

import b.a.a.b.g
import b.a.a.b.h

internal object RecentShowSource : h<Boolean> {

    /**
     * Emits the flag value as it is at subscribe time, with nothing sent afterwards.
     */
    override fun a(emitter: g<Boolean>) {
        emitter.a(SettingDataHandlerImpl.mIsShowRecent)
    }
}
