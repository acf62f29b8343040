/*
 * Settings row with a fixed about layout that shows the app's version name. Every constructor
 * stores the context and sets the layout. Each bind then formats the version text into tv_version
 * and disables the item view.
 */
package com.oplus.smartsidebar.settings.widgets

import com.coloros.smartsidebar.R

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import app.res.StringIds
import app.res.ViewIds
import com.coloros.calvovo.utils.CalvoVoUtils
import com.garberex.appcompat.preference.COUIPreference

class AboutPreference : COUIPreference {

    /**
     * Set in every constructor before anything else runs, so it is always initialized by the time
     * onBindViewHolder reads it.
     */
    private lateinit var hostContext: Context

    constructor(context: Context) : super(context) {
        hostContext = context
        setAboutLayout()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        hostContext = context
        setAboutLayout()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        hostContext = context
        setAboutLayout()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        hostContext = context
        setAboutLayout()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        holder.itemView.let {
            bindVersion(it)
        }
    }

    fun setAboutLayout() {
        layoutResource = R.layout.coloros_ep_setting_about
    }

    /**
     * Runs on every bind. The version string resource is used as a format pattern, with the app's
     * version name as its only argument. For example, a pattern "Version %s" with the name "2.1"
     * gives "Version 2.1". If tv_version is missing, the text step is skipped but the item view is
     * still disabled.
     */
    fun bindVersion(view: View) {
        val versionView = view.findViewById<TextView>(ViewIds.tv_version)
        val appVersion = CalvoVoUtils.getAppVersionName(hostContext, hostContext.packageName)
        versionView?.apply {
            val version = hostContext.resources.getString(StringIds.coloros_ep_settings_version)
            text = String.format(version, appVersion)
        }
        view.isEnabled = false
    }
}
