/*
 * Builds a two-option radio selector, auto-hide or permanent, with a static image per option. The
 * layout is picked once at construction: tablet first, then unfolded, then phone. On each bind,
 * initView sets up a new item view once. It chooses images by device form, wires the container
 * clicks, and asks stateProvider for the initial selection. checkHide and checkPermanent update
 * the radios and title colours. On clicks they report true for hide and false for permanent.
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
import androidx.preference.PreferenceViewHolder
import app.res.ColorResources
import app.res.DrawableIds
import app.res.StringIds
import app.res.ViewIds
import com.coloros.calvovo.utils.DebugLog
import com.garberex.appcompat.preference.COUIPreference
import com.oplus.smartsidebar.utils.ResourceUtil

class FloatBarWithOutGesturePreference : COUIPreference {

    private var hideContainer: View? = null
    private var permanentContainer: View? = null
    private var hideRadio: RadioButton? = null
    private var permanentRadio: RadioButton? = null
    private var hideTitle: TextView? = null
    private var permanentTitle: TextView? = null
    private var bottomDesc: TextView? = null
    private var hideImage: ImageView? = null
    private var permanentImage: ImageView? = null
    /**
     * Returns true to preselect hide and false to preselect permanent. It is consulted only while
     * a new item view is set up.
     */
    private var stateProvider: (() -> Boolean)? = null
    /**
     * Read at click time. It receives true when hide is chosen and false when permanent is chosen.
     */
    private var checkedCallback: ((Boolean) -> Unit)? = null
    private lateinit var hostContext: Context

    constructor(context: Context) : super(context) {
        hostContext = context
        initLayout()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        hostContext = context
        initLayout()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        hostContext = context
        initLayout()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        hostContext = context
        initLayout()
    }

    companion object {

    }

    private fun initLayout() {
        // Evaluated only in the constructors. A device reporting both tablet and unfolded gets the
        // tablet layout.
        layoutResource = if (ResourceUtil.isTablet()) {
            R.layout.coloros_ep_setting_float_bar_tablet
        } else if (ResourceUtil.isUnfolded()) {
            R.layout.coloros_ep_setting_float_bar_fold
        } else {
            R.layout.coloros_ep_setting_float_bar_phone
        }
        // The row is not selectable, so selection happens only through the container click
        // listeners.
        isSelectable = false
    }

    /**
     * Runs once per bound item view. setCallbacks must be called before the first bind for
     * stateProvider to set the initial selection. Without a provider, no initial selection is
     * applied.
     */
    private fun initView(view: View) {
        // The check is an identity comparison on the cl_hide view. A different item view repeats
        // the full setup, including another stateProvider call.
        if (hideContainer != null && view.findViewById<View>(ViewIds.cl_hide) === hideContainer)
            return
        DebugLog.d("FloatBarWithOutGesturePreference", "initView")
        hideContainer = view.findViewById(ViewIds.cl_hide)
        permanentContainer = view.findViewById(ViewIds.cl_permanent)
        hideRadio = view.findViewById(ViewIds.rb_hide)
        permanentRadio = view.findViewById(ViewIds.rb_permanent)
        hideTitle = view.findViewById(ViewIds.tv_hide_title)
        permanentTitle = view.findViewById(ViewIds.tv_permanent_title)
        hideImage = view.findViewById(ViewIds.iv_hide)
        permanentImage = view.findViewById(ViewIds.iv_permanent)
        bottomDesc = view.findViewById(ViewIds.bottom_desc)
        bottomDesc?.visibility = View.GONE
        val isTablet = ResourceUtil.isTablet()
        val isFold = ResourceUtil.isUnfolded()
        // The images follow the same priority as the layout. A tablet that also reports unfolded
        // gets the tablet images.
        if (isTablet) {
            hideImage?.setImageResource(DrawableIds.guide_setting_bar_auto_hide_tablet)
        } else if (isFold) {
            hideImage?.setImageResource(DrawableIds.guide_setting_bar_auto_hide_fold)
        } else {
            hideImage?.setImageResource(DrawableIds.guide_setting_bar_auto_hide)
        }
        if (isTablet) {
            permanentImage?.setImageResource(DrawableIds.guide_setting_bar_permanent_tablet)
        } else if (isFold) {
            permanentImage?.setImageResource(DrawableIds.guide_setting_bar_permanent_fold)
        } else {
            permanentImage?.setImageResource(DrawableIds.guide_setting_bar_permanent)
        }
        hideTitle?.text = context.getString(StringIds.coloros_ep_guide_auto_hide_radiobutton_title)
        permanentTitle?.text = context.getString(StringIds.coloros_ep_guide_permanent_radiobutton_title)
        hideContainer?.setOnClickListener {
            // Clicks use the default isClick=true, so a change of selection is reported to
            // checkedCallback.
            checkHide()
        }
        permanentContainer?.setOnClickListener {
            checkPermanent()
        }
        // Invoked only here, so the selection reflects the provider's value at the first bind of
        // each item view.
        stateProvider?.apply {
            invoke().let {
                if (it) {
                    // isClick=false keeps the callback silent. The repeat guard in checkHide and
                    // checkPermanent still applies, so a radio already checked in the fresh view
                    // returns early and its title colours are not set.
                    checkHide(false)
                } else {
                    checkPermanent(false)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        holder.itemView?.let {
            initView(it)
        }
    }

    fun checkPermanent(isClick: Boolean = true) {
        DebugLog.d("FloatBarWithOutGesturePreference", "checkFirst")
        // Unlike FloatBarPreference, this guard ignores isClick, so initial and click calls alike
        // stop when permanent is already checked. Before any bind the radios are null, so the
        // guard passes and only the callback can take effect.
        if (permanentRadio?.isChecked == true) {
            DebugLog.d("FloatBarWithOutGesturePreference", "checkFirst return for repeat")
            return
        }
        hideRadio?.isChecked = false
        permanentRadio?.isChecked = true
        hideTitle?.setTextColor(context.resources.getColor(ColorResources.coloros_ep_setting_float_bar_desc_text_color))
        permanentTitle?.setTextColor(AttrColorUtil.getAttrColor(context, R.color.couiColorPrimary))
        if (isClick) {
            // Reports false for permanent, and only for user clicks.
            checkedCallback?.invoke(false)
        }
    }

    fun checkHide(isClick: Boolean = true) {
        DebugLog.d("FloatBarWithOutGesturePreference", "checkSecond")
        if (hideRadio?.isChecked == true) {
            DebugLog.d("FloatBarWithOutGesturePreference", "checkSecond return for repeat")
            return
        }
        hideRadio?.isChecked = true
        permanentRadio?.isChecked = false
        hideTitle?.setTextColor(AttrColorUtil.getAttrColor(context, R.color.couiColorPrimary))
        permanentTitle?.setTextColor(context.resources.getColor(ColorResources.coloros_ep_setting_float_bar_desc_text_color))
        if (isClick) {
            // Reports true for hide, and only for user clicks.
            checkedCallback?.invoke(true)
        }
    }

    /**
     * Both values are replaced together, so passing null for one clears it. A new checkedCallback
     * takes effect on the next click, but a new stateProvider is read only when another item view
     * is set up.
     */
    fun setCallbacks(stateProvider: (() -> Boolean)?, checkedCallback: ((Boolean) -> Unit)?) {
        this.stateProvider = stateProvider
        this.checkedCallback = checkedCallback
    }
}
