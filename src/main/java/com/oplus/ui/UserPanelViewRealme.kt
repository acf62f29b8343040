/*
 * Variant of UserPanelView that adds a replaceable callback for clicks on video detail items and
 * otherwise keeps the superclass behaviour.
 */
package com.oplus.ui

import android.content.Context
import android.util.AttributeSet
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.UserPanelView
import com.oplus.view.VideoDetailViewRealme

class UserPanelViewRealme :
    UserPanelView {
    /**
     * Defaults to a no-op, so invoking it before a listener is assigned does nothing.
     */
    var onVideoItemClick: (VideoDetailViewRealme) -> Unit = { _ -> }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
}
