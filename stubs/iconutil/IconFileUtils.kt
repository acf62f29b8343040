// Stand-in for the icon-pack library's icon files (one-segment package "iconutil"): the custom icon
// chosen for an app is saved as a PNG under the app's files/custom_icons, or deleted again.
package iconutil

import android.app.ActivityThread
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import java.io.File

object IconFileUtils {
    private fun dir() = File(ActivityThread.currentApplication().filesDir, "custom_icons").apply { mkdirs() }

    @JvmStatic
    fun saveIconFile(drawable: Drawable, name: String): Boolean {
        val size = maxOf(drawable.intrinsicWidth, drawable.intrinsicHeight, 1)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val old = drawable.copyBounds()
        drawable.setBounds(0, 0, size, size)
        drawable.draw(Canvas(bitmap))
        drawable.bounds = old
        return File(dir(), "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @JvmStatic
    fun deleteIconFile(name: String): Boolean = File(dir(), "$name.png").delete()

    /** Removes unfinished saves (temp files). */
    @JvmStatic
    fun clearTempIcons() {
        dir().listFiles { f -> f.name.endsWith(".tmp") }?.forEach { it.delete() }
    }
}
