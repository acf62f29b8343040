/*
 * Supplies the OcrClient from getInstance, initialized with the context, with engine-type bit 2
 * added to its allowed types. For example, a mask of 1 becomes 3, but -1 becomes exactly 2.
 */
package com.oplus.aiunit.vision.client

import android.content.Context
import ocr.OcrClient

internal class LabelCompatOcrClientProvider(private val context: Context) : () -> OcrClient {
    override fun invoke(): OcrClient {
        val client = OcrClient.getInstance()
        // 默认初始化方法
        client.init(context)
        //设置允许的引擎模式
        client.setAllowedEngineTypes(if (client.getAllowedEngineTypes() != -1) (client.getAllowedEngineTypes() or 2) else 2)
        return client
    }
}
