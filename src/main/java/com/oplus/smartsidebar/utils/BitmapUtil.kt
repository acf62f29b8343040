/*
 * Extension helpers that decode an entire byte array as an encoded image into a Bitmap, then wrap
 * that Bitmap in a BitmapDrawable built from the context's resources.
 */
package com.oplus.smartsidebar.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

fun ByteArray.decodeBitmap(): Bitmap{
    return BitmapFactory.decodeByteArray(this, 0, this.size)
}

fun ByteArray.toDrawable(context: Context): Drawable {
    return BitmapDrawable(context.resources, this.decodeBitmap())
}
