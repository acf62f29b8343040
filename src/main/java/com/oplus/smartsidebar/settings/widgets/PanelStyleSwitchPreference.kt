/*
 * Shows a two-card picker between the dual-column panel style (the "second" card) and the
 * single-column style (the "first" card). The layout and the preview images are picked by device
 * type, with tablet checked first, then unfolded, then phone. On the first bind of a row view,
 * initView caches its views, sets the card titles, images and click handlers, and applies the
 * starting choice from checkedProvider. checkFirst and checkSecond keep the two radios mutually
 * exclusive and highlight the chosen title. selectionCallback receives true for dual column and
 * false for single column.
 */
package com.oplus.smartsidebar.settings.widgets

import com.oplus.smartsidebar.utils.AttrColorUtil
import com.coloros.smartsidebar.R

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.coloros.calvovo.utils.DebugLog
import com.garberex.appcompat.preference.COUIPreference
import com.oplus.smartsidebar.utils.ResourceUtil
import app.res.DrawableIds
import app.res.StringIds
import app.res.ViewIds
import androidx.preference.PreferenceViewHolder

class PanelStyleSwitchPreference : COUIPreference {
    private val hostContext: Context
    private var secondCard: View? = null
    private var firstCard: View? = null
    private var secondRadio: RadioButton? = null
    private var firstRadio: RadioButton? = null
    private var secondTitle: TextView? = null
    private var firstTitle: TextView? = null
    private var secondImage: ImageView? = null
    private var firstImage: ImageView? = null
    /**
     * Returns true when dual column is the current choice. It is read only when a new row view is
     * first set up.
     */
    private var checkedProvider: (() -> Boolean)? = null
    /**
     * Receives true when the second (dual column) card is picked and false when the first is
     * picked.
     */
    private var selectionCallback: ((Boolean) -> Unit)? = null

    constructor(context: Context) : super(context) {
        this.hostContext = context
        initLayout()
    }

    constructor(context: Context, set: AttributeSet?) : super(context, set) {
        this.hostContext = context
        initLayout()
    }

    constructor(context: Context, set: AttributeSet?, defStyle: Int) : super(context, set, defStyle) {
        this.hostContext = context
        initLayout()
    }

    constructor(context: Context, set: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(context, set, defStyle, defStyleRes) {
        this.hostContext = context
        initLayout()
    }

    private fun initLayout() {
        // The layout is fixed once at construction, and a device for which both checks are true
        // gets the tablet layout.
        setLayoutResource(when {
            ResourceUtil.isTablet() -> R.layout.coloros_ep_setting_image_switch_tablet
            ResourceUtil.isUnfolded() -> R.layout.coloros_ep_setting_image_switch_fold
            else -> R.layout.coloros_ep_setting_image_switch_phone
        })
        // The row itself is not selectable, so selection happens only through the two card click
        // listeners.
        isSelectable = false
    }

    private fun initView(view: View) {
        // Views are resolved when a new itemView is bound. Later binds of the same itemView return
        // here, so the cached views and the check state stay those of that itemView.
        if (secondCard != null && secondCard === view.findViewById<View>(ViewIds.cl_second)) {
            return
        }
        DebugLog.d(TAG, "initView")
        secondCard = view.findViewById(ViewIds.cl_second)
        firstCard = view.findViewById(ViewIds.cl_first)
        secondRadio = view.findViewById(ViewIds.rb_second)
        firstRadio = view.findViewById(ViewIds.rb_first)
        secondTitle = view.findViewById(ViewIds.tv_second_title)
        (secondTitle as TextView).setText(ResourceUtil.getStringRes(StringIds.coloros_ep_settings_panel_style_dual_column))
        firstTitle = view.findViewById(ViewIds.tv_first_title)
        (firstTitle as TextView).setText(ResourceUtil.getStringRes(StringIds.coloros_ep_settings_panel_style_single_column))
        secondImage = view.findViewById(ViewIds.iv_second)
        firstImage = view.findViewById(ViewIds.iv_first)
        // The same tablet-first order as the layout choice keeps each preview image matched to its
        // layout.
        val isTablet = ResourceUtil.isTablet()
        val isFoldDevice = ResourceUtil.isUnfolded()
        secondImage?.setImageResource(when {
            isTablet -> DrawableIds.guide_setting_dual_column_tablet
            isFoldDevice -> DrawableIds.guide_setting_dual_column_fold
            else -> DrawableIds.guide_setting_dual_column
        })
        firstImage?.setImageResource(when {
            isTablet -> DrawableIds.guide_setting_single_column_tablet
            isFoldDevice -> DrawableIds.guide_setting_single_column_fold
            else -> DrawableIds.guide_setting_single_column
        })
        secondCard?.setOnClickListener { onSecondClick(it) }
        firstCard?.setOnClickListener { onFirstClick(it) }
        // The starting state is applied with doCallback false, so binding does not report a user
        // selection. If checkedProvider is null, the radios keep whatever state the layout
        // inflated.
        checkedProvider?.let { provider ->
            if (provider.invoke()) {
                checkSecond(false)
            } else {
                checkFirst(false)
            }
        }
    }

    private fun onSecondClick(view: View?) {
        checkSecond()
    }

    private fun onFirstClick(view: View?) {
        checkFirst()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val itemView = holder.itemView
        initView(itemView)
    }

    /**
     * Returns early when the first radio is already checked, so repeated taps do not fire the
     * callback again. Before any bind firstRadio is null, so the check fails, every view update is
     * skipped, and the callback still runs when doCallback is true.
     */
    fun checkFirst(doCallback: Boolean = true) {
        DebugLog.d(TAG, "checkFirst , doCallback = $doCallback")
        if (firstRadio?.isChecked == true) {
            DebugLog.d(TAG, "checkFirst return for repeat")
            return
        }
        secondRadio?.isChecked = false
        firstRadio?.isChecked = true
        // The unchosen title goes back to the description color, and the chosen one takes
        // couiColorPrimary.
        secondTitle?.setTextColor(context.resources.getColor(R.color.coloros_ep_setting_float_bar_desc_text_color))
        firstTitle?.setTextColor(AttrColorUtil.getAttrColor(context, R.attr.couiColorPrimary))
        if (doCallback) {
            selectionCallback?.invoke(false)
        }
    }

    /**
     * Mirrors checkFirst, but it checks the second radio and reports true to selectionCallback.
     */
    fun checkSecond(doCallback: Boolean = true) {
        DebugLog.d(TAG, "checkSecond , doCallback = $doCallback")
        if (secondRadio?.isChecked == true) {
            DebugLog.d(TAG, "checkSecond return for repeat")
            return
        }
        secondRadio?.isChecked = true
        firstRadio?.isChecked = false
        secondTitle?.setTextColor(AttrColorUtil.getAttrColor(context, R.attr.couiColorPrimary))
        firstTitle?.setTextColor(context.resources.getColor(R.color.coloros_ep_setting_float_bar_desc_text_color))
        if (doCallback) {
            selectionCallback?.invoke(true)
        }
    }

    /**
     * Set this before the first bind, because initView reads checkedProvider only when a new row
     * view is bound.
     */
    fun setCallbacks(checkedProvider: (() -> Boolean)?, selectionCallback: ((Boolean) -> Unit)?) {
        this.checkedProvider = checkedProvider
        this.selectionCallback = selectionCallback
    }

    companion object {
        private const val TAG = "PanelStyleSwitchPreference"
    }
}
