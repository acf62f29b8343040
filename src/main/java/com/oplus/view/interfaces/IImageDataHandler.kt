/*
 * Requests images for folders, the edit background, title items and scenes. Every result comes
 * back through a callback rather than a return value, so callers must handle a null image.
 */
package com.oplus.view.interfaces

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.oplus.view.data.AppLabelData
import com.oplus.view.data.SceneLabelData
import com.oplus.view.data.TitleLabelData

interface IImageDataHandler {
    fun setAppFolderBitmap(apps: List<AppLabelData>, callback: (Bitmap?) -> Unit)

    fun getEditBackground(callback: (Drawable?) -> Unit)

    /**
     * The callback carries a key and an alpha alongside the bitmap, so the caller can match each
     * result to its request.
     */
    fun getImageBitmap(
        data: TitleLabelData,
        requestWidth: Int,
        requestHeight: Int,
        callback: (key: String, alpha: Float, bitmap: Bitmap?) -> Unit
    )

    fun getImageDrawable(
        data: TitleLabelData,
        requestWidth: Int,
        requestHeight: Int,
        callback: (key: String, alpha: Float, drawable: Drawable?) -> Unit
    )

    /**
     * fromCache tells the caller whether the drawable came from a cache.
     */
    fun getImageFromNetForScene(
        data: SceneLabelData,
        requestWidth: Int,
        requestHeight: Int,
        callback: (result: Drawable?, fromCache: Boolean) -> Unit
    )

    fun pauseLoadBitmap(data: TitleLabelData, pause: Boolean)
}
