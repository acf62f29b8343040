/*
 * Shows the app's version as a non-interactive preference row. Every constructor stores the
 * context and sets the about layout. Each time the row is bound, onBindViewHolder looks up the
 * version name for this package, fills it into the version format string, writes it to tv_version,
 * then disables the row's view.
 */
package com.coloros.calvovo.settings.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.preference.PreferenceViewHolder

import com.coloros.calvovo.utils.CalvoVoUtils
import com.coloros.smartsidebar.R
import com.garberex.appcompat.preference.COUIPreference

class AboutPreference : COUIPreference {
    /**
     * Kept from the constructor because initView needs it at bind time for the version lookup and
     * the string resources.
     */
    private val mContext: Context

    constructor(context: Context) : super(context) {
        mContext = context
        init()
    }

    private fun init() {
        setLayoutResource(R.layout.coloros_ep_setting_about)
    }

    private fun initView(v: View) {
        val mVersionNameView = v.findViewById<TextView>(R.id.tv_version)
        val versionName = CalvoVoUtils.getAppVersionName(mContext, mContext.packageName)
        val formatString = mContext.resources.getString(R.string.coloros_ep_settings_version)
        // The resource supplies the surrounding text, and versionName is passed as the format's
        // only argument.
        val version = String.format(formatString, versionName)
        mVersionNameView.text = version
        v.isEnabled = false
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val view = holder.itemView
        initView(view)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mContext = context
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        mContext = context
        init()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        mContext = context
        init()
    }
}
