/*
 * Shows a settings row that stays disabled as a whole and has a reminder text and an icon. Each
 * bind finds the text and the icon in the row, sets the text to 12dp and enables the icon. The
 * icon then shows a tooltip with the service-provider tip string through TipsUtil.
 * handleConfigurationChanged dismisses any tooltip held in dialog and clears the reference.
 */
package com.oplus.smartsidebar.settings.widgets

import com.coloros.smartsidebar.R

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.garberex.appcompat.preference.COUIPreference
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.TipsUtil
import com.oplus.smartsidebar.utils.runSafely
import com.garberex.appcompat.tooltips.COUIToolTips
import app.res.StringIds
import app.res.ViewIds
import androidx.preference.PreferenceViewHolder

class FriendlyReminderPreference : COUIPreference {
    private val hostContext: Context
    private var dialog: COUIToolTips? = null

    constructor(context: Context) : super(context) {
        this.hostContext = context
        initPreference()
    }

    constructor(context: Context, set: AttributeSet?) : super(context, set) {
        this.hostContext = context
        initPreference()
    }

    constructor(context: Context, set: AttributeSet?, defStyle: Int) : super(context, set, defStyle) {
        this.hostContext = context
        initPreference()
    }

    constructor(context: Context, set: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(context, set, defStyle, defStyleRes) {
        this.hostContext = context
        initPreference()
    }

    private fun initPreference() {
        setLayoutResource(R.layout.coloros_ep_setting_friendly_reminder_preference)
        // The row is disabled so the preference itself takes no clicks, and the icon is enabled
        // again on each bind so it can still take taps.
        isEnabled = false
    }

    private fun handleFindViews(view: View) {
        val tipsIcon = view.findViewById<ImageView>(ViewIds.i_icon)
        val tipsText = view.findViewById<TextView>(ViewIds.i_text)
        tipsText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12F)
        // This runs after super.onBindViewHolder so the icon ends up enabled after the row's
        // disabled state has been applied.
        tipsIcon?.isEnabled = true
        // The listener is set again on each bind, and it replaces the one from the earlier bind
        // rather than adding another.
        tipsIcon?.setOnClickListener { handleShowServiceTips(it) }
    }

    private fun handleShowServiceTips(view: View) {
        TipsUtil.showToolTips(1, view, 4, ResourceUtil.getStringRes(StringIds.transfer_dock_service_provider_tips), false, null)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val itemView = holder.itemView
        handleFindViews(itemView)
    }

    fun handleConfigurationChanged(newConfig: Configuration) {
        // The dismiss runs inside runSafely so a failure there does not break the configuration
        // change, and the reference is cleared either way.
        runSafely { dialog?.dismiss() }
        dialog = null
    }

    companion object;
}
