/*
 * Inflates the mask foreground layout on each call, using the user panel for layout params but not
 * attaching the view to it.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import com.coloros.smartsidebar.R

import android.content.Context
import android.view.LayoutInflater
import android.view.View

class UserPanelMaskForegroundFactory(private val context:Context, private val userPanelView:UserPanelView) : () -> View {
    override fun invoke(): View {
        return LayoutInflater.from(context)
            .inflate(R.layout.layout_userpanel_mask_foreground, userPanelView, false)
    }

}
