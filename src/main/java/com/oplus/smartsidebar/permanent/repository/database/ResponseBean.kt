/*
 * Holds a code, a message and a payload; every field is nullable and has a default.
 */
package com.oplus.smartsidebar.permanent.repository.database

import androidx.annotation.Keep

/**
 * Keep stops code shrinking from removing or renaming this class.
 */
@Keep
data class ResponseBean(
    var code: Int? = 0,
    var msg: String? = "",
    var data: DataBean? = null
)
