/*
 * Supplies icon images for label data through callbacks rather than return values. getImageBitmap
 * reports either a key with a percent or a plain bitmap, and getRecentAppIcons reports the icons
 * for a whole list at once. pauseLoadBitmap toggles loading for one item.
 */
package com.oplus.smartsidebar.panelview.calvovo.interfaces

import android.graphics.Bitmap
import com.oplus.smartsidebar.panelview.calvovo.data.RecentAppIcon
import com.oplus.smartsidebar.panelview.calvovo.data.TitleLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData

interface IImageDataHandler {
    fun pauseLoadBitmap(
        titleLabelData: TitleLabelData,
        pause: Boolean
    )

    /**
     * 设置显示图片, String: key ; Float: percent ; Bitmap: bitmap
     */
    fun getImageBitmap(
        titleLabelData: TitleLabelData,
        width: Int,
        height: Int,
        callback: (String?, Float?, Bitmap?) -> Unit
    )

    /**
     * 获取最近任务图片
     */
    fun getRecentAppIcons(
        appLabelDataList: List<AppLabelData>,
        width: Int,
        height: Int,
        callback: (List<RecentAppIcon>) -> Unit
    )

}
