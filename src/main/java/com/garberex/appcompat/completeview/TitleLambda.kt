/*
 * Looks up the complete_title TextView in the wrapped COUICompleteStateView on each call, null
 * when missing.
 */
package com.garberex.appcompat.completeview

import com.coloros.smartsidebar.R

import android.widget.TextView

internal class TitleLambda constructor(private val completeView: COUICompleteStateView) :
    () -> TextView? {
    override fun invoke(): TextView? {
        return completeView.findViewById(R.id.complete_title)
    }
}
