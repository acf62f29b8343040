/*
 * Maps each kind of scanned code to an integer format, numbered 0 through 5 in declaration order.
 */
package com.oplus.aiunit.vision.result.scan

enum class CodeFormat(val format: Int) {
    /**
     * 一维码
     */
    ONE_BAR_CODE(0),

    /**
     * 二维码
     */
    QR_CODE(1),

    /**
     * 微信专用二维码
     */
    WX_CODE(2),

    /**
     * 抖音专用二维码
     */
    DY_CODE(3),

    /**
     * 支付宝专用二维码
     */
    ZFB_CODE(4),

    /**
     * 淘宝专用二维码
     */
    TB_CODE(5);
}
