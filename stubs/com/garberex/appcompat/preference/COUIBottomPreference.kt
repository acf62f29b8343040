// Stand-in for the COUI UI kit's COUIBottomPreference (com.garberex.appcompat.preference): the preference at the bottom of a screen.
package com.garberex.appcompat.preference

import android.content.Context
import android.util.AttributeSet


open class COUIBottomPreference : COUIPreference {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
        super(context, attrs, defStyleAttr, defStyleRes)

    // As the kit's constructor does, the layout goes through setLayoutResource, which a subclass
    // may override to give its own.
    init {
        setLayoutResource(layoutResource)
    }
}
