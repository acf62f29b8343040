/*
 * One resolver for callers that may hold either kind of id: it tries the id as a theme attribute
 * first and falls back to reading it as a colour resource.
 */
package com.oplus.smartsidebar.utils

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import com.coloros.calvovo.utils.DebugLog

/**
 * Colours given either as a theme attribute or as a colour resource.
 */
object AttrColorUtil {

    /**
     * An attribute is resolved against the context's theme; any other id is read as a colour
     * resource. An id that is neither gives 0 (transparent).
     */
    @JvmStatic
    fun getAttrColor(context: Context, attrOrColor: Int): Int {
        val value = TypedValue()
        // resolveRefs is true, so an attribute that points at another attribute or resource is
        // followed to the end.
        if (context.theme.resolveAttribute(attrOrColor, value, true)) {
            // When the attribute ends at a resource, that resource is read as a colour. When it
            // holds an inline colour, resourceId is 0 and data already holds the ARGB value.
            return if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
        }
        // An id the theme cannot resolve as an attribute, such as a plain colour resource, reaches
        // this lookup.
        return try {
            context.getColor(attrOrColor)
        } catch (e: Resources.NotFoundException) {
            DebugLog.e("AttrColorUtil", "no colour for $attrOrColor")
            // Only NotFoundException is caught, and the 0 returned here cannot be told apart from
            // a real transparent colour.
            0
        }
    }
}
