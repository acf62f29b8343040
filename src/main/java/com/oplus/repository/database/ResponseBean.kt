/*
 * Top-level response envelope: status code, message, and the DataBean payload.
 */
package com.oplus.repository.database

data class ResponseBean(var code: Int? = 0, var msg: String? = "", var data: DataBean? = null)
