/*
 * Builds a two-option radio selector whose options each play a looping animation. The layout is
 * picked once at construction: tablet first, then unfolded, then phone. On each bind, initView
 * sets up a new item view once. It picks the animation assets by device form and night mode, wires
 * the container clicks, and applies the initial selection from the system slide-gesture setting
 * without firing the callback. Clicks go through checkGesture or checkFloatBar, which update the
 * radios, title colours, tip text and animations. They notify the listener only when the selection
 * actually changes.
 */
package com.oplus.smartsidebar.settings.widgets

import com.oplus.smartsidebar.utils.AttrColorUtil
import com.coloros.smartsidebar.R

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import app.res.ColorResources
import app.res.StringIds
import app.res.ViewIds
import com.coloros.common.App
import com.coloros.common.utils.AppStateUtils
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.garberex.appcompat.preference.COUIPreference
import com.oplus.anim.EffectiveAnimationView
import com.oplus.smartsidebar.utils.ResourceUtil

/**
 * Two-option selector. Gesture uses the first* fields and checkGesture; float bar uses the second*
 * fields and checkFloatBar. The callback gets true for float bar and false for gesture.
 */
class FloatBarPreference : COUIPreference {

    private var firstContainer: View? = null
    private var secondContainer: View? = null
    private var firstRadio: RadioButton? = null
    private var secondRadio: RadioButton? = null
    private var firstTitle: TextView? = null
    private var secondTitle: TextView? = null
    private var bottomDesc: TextView? = null
    private var firstAnimation: EffectiveAnimationView? = null
    private var secondAnimation: EffectiveAnimationView? = null
    /**
     * Null until setOnCheckedChange is called. It is read at click time, so it can be set before
     * or after binding.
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
        // Evaluated only in the constructors, so the layout stays fixed for this instance even if
        // the device form changes later. A device that reports both tablet and unfolded gets the
        // tablet layout.
        layoutResource = if (ResourceUtil.isTablet()) {
            R.layout.coloros_ep_setting_anim_switch_tablet
        } else if (ResourceUtil.isUnfolded()) {
            R.layout.coloros_ep_setting_anim_switch_fold
        } else {
            R.layout.coloros_ep_setting_anim_switch_phone
        }
        // The row itself is not selectable, so taps act through the container listeners wired in
        // initView.
        isSelectable = false
    }

    /**
     * Runs once per bound item view. Later binds of the same view keep the views found on its
     * first bind and do not re-apply the initial selection.
     */
    private fun initView(view: View) {
        // The check is an identity comparison on the view with id cl_second. Any new item view,
        // such as one from a recreated list, runs the whole setup again, including a fresh read of
        // the system setting.
        if (firstContainer != null && view.findViewById<View>(ViewIds.cl_second) === firstContainer)
            return
        DebugLog.d("FloatBarPreference", "initView")
        // The first* fields are read from the *_second ids and the second* fields from the *_first
        // ids. In the layout, the gesture option is therefore the one with the second ids.
        firstContainer = view.findViewById(ViewIds.cl_second)
        secondContainer = view.findViewById(ViewIds.cl_first)
        firstRadio = view.findViewById(ViewIds.rb_second)
        secondRadio = view.findViewById(ViewIds.rb_first)
        firstTitle = view.findViewById(ViewIds.tv_second_title)
        secondTitle = view.findViewById(ViewIds.tv_first_title)
        firstAnimation = view.findViewById(ViewIds.anim_second)
        secondAnimation = view.findViewById(ViewIds.anim_first)
        bottomDesc = view.findViewById(ViewIds.bottom_desc)
        bottomDesc?.visibility = View.GONE
        // Night mode and device form are read only during setup. An already set-up item view keeps
        // its asset until a new item view is bound.
        val isNightMode = AppStateUtils.getInstance().isNightMode
        val isTablet = ResourceUtil.isTablet()
        val isFold = ResourceUtil.isUnfolded()
        // Tablet takes priority over fold, and night mode picks the _night variant. For example,
        // an unfolded non-tablet device in night mode gets "show_by_gesture_fold_night.json" here
        // and "show_by_float_bar_fold_night.json" below.
        val gesture = if (isTablet) {
            if (isNightMode)
                "show_by_gesture_tablet_night.json"
            else
                "show_by_gesture_tablet.json"
        } else if (isFold) {
            if (isNightMode)
                "show_by_gesture_fold_night.json"
            else
                "show_by_gesture_fold.json"
        } else {
            if (isNightMode)
                "show_by_gesture_night.json"
            else
                "show_by_gesture.json"
        }
        firstAnimation?.setAnimation(gesture)
        // Both animations are set to restart from the beginning and repeat without end.
        firstAnimation?.setRepeatMode(ValueAnimator.RESTART)
        firstAnimation?.setRepeatCount(ValueAnimator.INFINITE)
        val floatBar = if (isTablet) {
            if (isNightMode)
                "show_by_float_bar_tablet_night.json"
            else
                "show_by_float_bar_tablet.json"
        } else if (isFold) {
            if (isNightMode)
                "show_by_float_bar_fold_night.json"
            else
                "show_by_float_bar_fold.json"
        } else {
            if (isNightMode)
                "show_by_float_bar_night.json"
            else
                "show_by_float_bar.json"
        }
        secondAnimation?.setAnimation(floatBar)
        secondAnimation?.setRepeatMode(ValueAnimator.RESTART)
        secondAnimation?.setRepeatCount(ValueAnimator.INFINITE)
        firstTitle?.text = context.getString(StringIds.coloros_ep_gesture_slideout_title)
        secondTitle?.text = context.getString(StringIds.coloros_ep_floatbar_slideout_title)
        bottomDesc?.visibility = View.VISIBLE
        firstContainer?.setOnClickListener {
            checkGesture()
        }
        secondContainer?.setOnClickListener {
            checkFloatBar()
        }
        // Initial selection follows the current system gesture setting
        val isSideBar = CalvoVoSettingsValueProxy.isSystemUiSlideGestureEnable(App.sContext)
        if (isSideBar) {
            // Passing false skips the repeat guard and the callback. The initial state is always
            // applied, and the listener hears only about user clicks.
            checkGesture(false)
        } else {
            checkFloatBar(false)
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        holder.itemView?.let {
            initView(it)
        }
    }

    fun checkFloatBar(isClick: Boolean = true) {
        DebugLog.d("FloatBarPreference", "checkFloatBar, isClick=" + isClick)
        // The guard applies only to clicks: tapping the option that is already selected does
        // nothing and reports nothing. Before the first bind all the views are null, so the guard
        // passes and only the callback can have an effect.
        if (isClick && secondRadio?.isChecked == true) {
            DebugLog.d("FloatBarPreference", "checkFloatBar return for repeat")
            return
        }
        firstRadio?.isChecked = false
        secondRadio?.isChecked = true
        // The unselected title gets the description colour and the selected one gets the primary
        // colour. checkGesture applies the mirror image.
        firstTitle?.setTextColor(context.resources.getColor(ColorResources.coloros_ep_setting_float_bar_desc_text_color))
        secondTitle?.setTextColor(AttrColorUtil.getAttrColor(context, R.color.couiColorPrimary))
        bottomDesc?.text = context.getString(StringIds.sidebar_floatbar_slide_tips)
        firstAnimation?.i()
        // The animation of the option being deselected has its progress set back to 0.
        // checkGesture does the same for the float bar animation.
        firstAnimation?.setProgress(0f)
        secondAnimation?.v()
        if (isClick) {
            // Reports true for the float bar, and only when the user clicked.
            checkedCallback?.invoke(true)
        }
    }

    fun checkGesture(isClick: Boolean = true) {
        DebugLog.d("FloatBarPreference", "checkGesture , isClick=" + isClick)
        if (isClick && firstRadio?.isChecked == true) {
            DebugLog.d("FloatBarPreference", "checkGesture return for repeat")
            return
        }
        firstRadio?.isChecked = true
        secondRadio?.isChecked = false
        firstTitle?.setTextColor(AttrColorUtil.getAttrColor(context, R.color.couiColorPrimary))
        secondTitle?.setTextColor(context.resources.getColor(ColorResources.coloros_ep_setting_float_bar_desc_text_color))
        bottomDesc?.text = context.getString(StringIds.sidebar_gesture_slide_tips)
        firstAnimation?.v()
        secondAnimation?.i()
        secondAnimation?.setProgress(0f)
        if (isClick) {
            checkedCallback?.invoke(false)
        }
    }

    /**
     * Passing null clears the listener. Clicks still change the selection without reporting it.
     */
    fun setOnCheckedChange(checkedCallback: ((Boolean) -> Unit)?) {
        this.checkedCallback = checkedCallback
    }
}
