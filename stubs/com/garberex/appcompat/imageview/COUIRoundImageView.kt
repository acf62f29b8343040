// Stand-in for the COUI UI kit's round image view (com.garberex.appcompat.imageview.COUIRoundImageView).
package com.garberex.appcompat.imageview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

open class COUIRoundImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr)
