/*
 * Supplies the OcrClient from getInstance, initialized with the context, with engine-type bit 1
 * added to its allowed types. For example, a mask of 2 becomes 3, but -1 becomes exactly 1.
 */
package com.oplus.aiunit.vision.client

import android.content.Context
import ocr.OcrClient

internal class OcrCompatOcrClientProvider(private val context: Context) : () -> OcrClient {
    override fun invoke(): OcrClient {
        val client = OcrClient.getInstance()
        // 默认初始化方法
        client.init(context)
        //设置允许的引擎模式
        client.setAllowedEngineTypes(if (client.getAllowedEngineTypes() != -1) (client.getAllowedEngineTypes() or 1) else 1)
        return client
    }

}
