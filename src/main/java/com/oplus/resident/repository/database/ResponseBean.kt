/*
 * Mutable holder pairing a numeric code and message with a nullable DataBean payload.
 */
package com.oplus.resident.repository.database

import androidx.annotation.Keep

@Keep
data class ResponseBean(
    var code: Int? = 0,
    var msg: String? = "",
    var data: DataBean? = null
)
