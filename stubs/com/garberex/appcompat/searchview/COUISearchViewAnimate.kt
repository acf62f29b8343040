// Stand-in for the COUI UI kit's animated search view (com.garberex.appcompat.searchview.COUISearchViewAnimate):
// a search bar whose state is 0 (normal) or 1 (searching).
package com.garberex.appcompat.searchview

import android.content.Context
import android.util.AttributeSet

open class COUISearchViewAnimate @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : COUISearchBar(context, attrs, defStyleAttr)
