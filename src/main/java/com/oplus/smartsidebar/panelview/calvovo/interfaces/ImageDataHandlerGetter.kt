/*
 * getImageDataHandler returns whatever the implementer stores in mImageDataHandler.
 */
package com.oplus.smartsidebar.panelview.calvovo.interfaces

interface ImageDataHandlerGetter {

    fun getImageDataHandler(): IImageDataHandler {
        return mImageDataHandler
    }

    var mImageDataHandler: IImageDataHandler
}
