/*
 * Holds an image data handler and returns it through a getter.
 */
package com.oplus.view.interfaces

interface ImageDataHandlerGetter {
    var mImageDataHandler: IImageDataHandler

    fun getImageDataHandler() = mImageDataHandler
}
