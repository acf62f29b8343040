// Stand-in for the icon-pack library (one-segment package "iconpack"): the icon packs installed on
// the device (apps answering the launcher theme action), the app components each pack has an
// icon for (from its appfilter xml) and loading those icons.
package iconpack

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageItemInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import org.xmlpull.v1.XmlPullParser

class IconPack {
    /** An app component and the name of the pack drawable drawn for it. */
    data class ComponentKey(val componentName: ComponentName, val drawableName: String)
}

object IconPackLoader {
    private const val ACTION_ICON_PACK = "org.adw.launcher.THEMES"

    @JvmStatic
    fun getIconPackApps(context: Context): ArrayList<ApplicationInfo> {
        val pm = context.packageManager
        return pm.queryIntentActivities(Intent(ACTION_ICON_PACK), PackageManager.GET_META_DATA)
            .map { it.activityInfo.applicationInfo }
            .distinctBy { it.packageName }
            .toCollection(ArrayList())
    }

    @JvmStatic
    fun getAppList(context: Context): ArrayList<ApplicationInfo> = getIconPackApps(context)

    /** The components the pack has icons for, read from its res/xml/appfilter. */
    @JvmStatic
    fun loadIconPackItems(context: Context, packName: String): ArrayList<IconPack.ComponentKey> {
        val result = ArrayList<IconPack.ComponentKey>()
        val res = try {
            context.packageManager.getResourcesForApplication(packName)
        } catch (e: PackageManager.NameNotFoundException) {
            return result
        }
        val id = res.getIdentifier("appfilter", "xml", packName)
        if (id == 0) return result
        val parser = res.getXml(id)
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG && parser.name == "item") {
                val component = parser.getAttributeValue(null, "component") ?: continue
                val drawable = parser.getAttributeValue(null, "drawable") ?: continue
                val name = component.removePrefix("ComponentInfo{").removeSuffix("}")
                ComponentName.unflattenFromString(name)?.let { result.add(IconPack.ComponentKey(it, drawable)) }
            }
        }
        return result
    }

    @JvmStatic
    fun getComponentKeys(context: Context, packName: String): ArrayList<IconPack.ComponentKey> =
        loadIconPackItems(context, packName)

    /** The pack drawable of one item, or null if the pack lacks it. */
    @JvmStatic
    fun loadPackDrawable(context: Context, packName: String, key: IconPack.ComponentKey): Drawable? = try {
        val res = context.packageManager.getResourcesForApplication(packName)
        val id = res.getIdentifier(key.drawableName, "drawable", packName)
        if (id == 0) null else res.getDrawable(id, null)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    /** The icon of a component (or app), as the launcher shows it. */
    @JvmStatic
    fun loadIconDrawable(item: PackageItemInfo, app: ApplicationInfo, themed: Boolean, context: Context): Drawable? =
        item.loadIcon(context.packageManager)
}
