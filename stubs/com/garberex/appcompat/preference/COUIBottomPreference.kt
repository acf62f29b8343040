// Stand-in for the COUI UI kit's COUIBottomPreference (com.garberex.appcompat.preference): the preference at the bottom of a screen,
// which sets its own layout (here the plain AndroidX information row) through setLayoutResource.
package com.garberex.appcompat.preference

import android.content.Context
import android.util.AttributeSet


open class COUIBottomPreference : COUIPreference {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
        super(context, attrs, defStyleAttr, defStyleRes)

    init {
        setLayoutResource(androidx.preference.R.layout.preference_information)
    }
}
