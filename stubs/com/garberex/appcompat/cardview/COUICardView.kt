// Stand-in for the COUI UI kit's card (com.garberex.appcompat.cardview.COUICardView): an AndroidX
// CardView.
package com.garberex.appcompat.cardview

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView

open class COUICardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {
    /** Weight of the smooth corner curve (0 = plain circular corners), read by outline providers. */
    var weight: Float = 0f
}
