package com.oplus.smartsidebar.panelview.calvovo.custom

import android.graphics.Color
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance

/**
 * Span that draws text in [color] with the alpha given by [alphaIn].
 */
class AlphaTextColorSpan(private val alphaIn: Int, private val color: Int): CharacterStyle(), UpdateAppearance {
    /**
     * The color's own alpha is discarded and replaced by alphaIn, which should be within 0–255.
     */
    override fun updateDrawState(textPaint: TextPaint?) {
        textPaint?.setColor(Color.argb(alphaIn, Color.red(color), Color.green(color), Color.blue(color)))
    }
}
