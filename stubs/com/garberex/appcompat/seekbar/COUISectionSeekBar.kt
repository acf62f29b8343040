// Stand-in for the COUI UI kit's section seek bar (com.garberex.appcompat.seekbar.COUISectionSeekBar):
// a COUISeekBar whose progress steps through its sections (0..max).
package com.garberex.appcompat.seekbar

import android.content.Context
import android.util.AttributeSet

open class COUISectionSeekBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.seekBarStyle
) : COUISeekBar(context, attrs, defStyleAttr)
