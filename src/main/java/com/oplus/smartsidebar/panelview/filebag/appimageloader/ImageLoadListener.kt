/*
 * Callbacks for an icon load result, each carrying the tag of the request.
 */
package com.oplus.smartsidebar.panelview.filebag.appimageloader

import android.graphics.Bitmap

interface ImageLoadListener {
    fun onLoadFail(tag:String?, mimeType: String?)
    fun onLoadSuccess(tag:String?, bitmap: Bitmap?)
}
