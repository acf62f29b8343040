/*
 * Shows a settings preference that holds a swipeable carousel of looping animations, each page
 * with a title and a description, and advances through the pages on its own. Binding the
 * preference wires up the pager, the page indicator and the adapter once, then starts the first
 * advance after a short delay. Each advance scrolls to the next page and posts the next tick on
 * the main handler under one shared token, so pause, stop, drag and page selection can cancel
 * every pending tick at once. The adapter keeps the bound view of each page so the preference can
 * play, pause, resume or stop that page's animation by index.
 */
package com.oplus.smartsidebar.settings.widgets

import com.coloros.smartsidebar.R

import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.res.StringIds
import app.res.ViewIds
import com.coloros.common.App
import com.coloros.common.utils.AppStateUtils
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoFeatureOption
import com.coloros.calvovo.utils.CalvoVoUtils
import com.garberex.appcompat.indicator.COUIPageIndicator
import com.garberex.appcompat.preference.COUIPreference
import com.oplus.anim.EffectiveAnimationView
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.CloudSyncSwitchHelper
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.TextStyleUtil
import androidx.preference.PreferenceViewHolder

class CalvoVoCarouselPreference : COUIPreference {
    private var mPager: ViewPager2? = null
    private var mAdapter: CarouselAdapter? = null
    private var mPageIndicator: COUIPageIndicator? = null
    /**
     * Set from the res_type attribute: 0 picks the basic introduction pages, 1 and 2 pick the
     * transfer dock pages, and 2 also uses its own item layout.
     */
    private var mResType = 0
    /**
     * Index of the page that auto-play is showing; -1 before the first advance, which turns it
     * into 0.
     */
    private var mViewPagerIndex = -1
    /**
     * Token passed to every postDelayed and removeCallbacksAndMessages call, so only this
     * carousel's pending ticks are cancelled on the shared main-thread handler.
     */
    private var mAnimationToken = "CarouselToken"
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Cleared when the user starts dragging; it is private and only ever set to false here, so
     * once cleared the delayed tick in onPageSelected and the reschedule in resumeAnimation stop
     * for this instance.
     */
    private var mAutoPlayEnabled = true
    private val mPlayRunnable: Runnable = Runnable { this.onAutoPlayTick() }
    /**
     * Must match CarouselAdapter.getItemCount, which uses the same rule; it is recomputed in
     * loadAttributes once the res type is known.
     */
    private var mPageCount = 3

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
        super(context, attrs, defStyleAttr, defStyleRes) {
        loadAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        loadAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        loadAttributes(attrs)
    }

    constructor(context: Context) : super(context) {
        loadAttributes(null)
    }

    private fun scrollToPage(page: Int) {
        mPager?.setCurrentItem(page)
    }

    private fun onLayoutPlayDelayed() {
        playAnimation()
    }

    private fun onAutoPlayTick() {
        playAnimation()
    }

    private fun setupViews(view: View) {
        // Runs only on the first bind of this preference; later binds return here and keep the
        // adapter, pager and callbacks already wired.
        if (mAdapter != null) return
        mAdapter = CarouselAdapter(mResType)
        mPager = view.findViewById(ViewIds.guide_viewpager)
        mPager?.setAdapter(mAdapter)

        mPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                mPageIndicator?.q(state)
                // State 1 is ViewPager2.SCROLL_STATE_DRAGGING: a manual drag turns auto-play off
                // and drops the pending tick.
                if (state == 1) {
                    mAutoPlayEnabled = false
                    mHandler.removeCallbacksAndMessages(mAnimationToken)
                }
            }

            override fun onPageScrolled(position: Int, offset: Float, pixel: Int) {
                super.onPageScrolled(position, offset, pixel)
                mPageIndicator?.r(position, offset, pixel)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                mPageIndicator?.s(position)
                // Track the shown page so ticks, pause and resume follow manual page changes. The
                // index stays at -1 until the first auto-advance has run.
                if (mViewPagerIndex != -1) {
                    mViewPagerIndex = position
                }

                // Any selection, manual or automatic, cancels the pending tick first, so at most
                // one tick stays queued.
                mHandler.removeCallbacksAndMessages(mAnimationToken)
                // Only the selected page plays and every other page is stopped, so a single
                // animation runs at a time.
                for (index in 0 until mPageCount) {
                    if (index == position) {
                        mAdapter?.playAnimation(index)
                    } else {
                        mAdapter?.stopAnimation(index)
                    }
                }
                if (mAutoPlayEnabled) {
                    // Fixed 6 s fallback while auto-play is on; an automatic advance then reposts
                    // its own delay in playAnimation.
                    mHandler.postDelayed(mPlayRunnable, mAnimationToken, 6000L)
                }
            }
        })

        // Keeps the other pages attached: 3 pages give a limit of 2, 2 pages give 1, so each
        // page's view can stay bound and be found by index.
        mPager?.setOffscreenPageLimit(Math.max(1, mPageCount - 1))

        mPager?.setAccessibilityDelegate(object : View.AccessibilityDelegate() {
            override fun sendAccessibilityEvent(host: View, eventType: Int) {
                // The event is re-sent from the pager's child at the current item index; any
                // exception from that lookup or the send is caught and logged instead of reaching
                // the caller.
                runCatching {
                    super.sendAccessibilityEvent(
                        mPager!!.getChildAt(mPager!!.getCurrentItem())!!,
                        eventType
                    )
                }.exceptionOrNull()?.let {
                    DebugLog.d(
                        TAG,
                        "sendAccessibilityEvent exception ${it.message}"
                    )
                }
            }
        })
        mPageIndicator = view.findViewById(ViewIds.color_page_indicator)
        mPageIndicator?.setDotsCount(mPageCount)
        // A dot tap jumps straight to that page; the resulting page selection then restarts that
        // page's animation.
        mPageIndicator?.setOnDotClickListener { page: Int -> this.scrollToPage(page) }
        view.setVisibility(View.VISIBLE)
        // The first auto-advance runs 100 ms after binding and moves the index from -1 to page 0.
        view.postDelayed({ this.onLayoutPlayDelayed() }, 100L)
    }

    fun pauseAnimation() {
        // Cancels the pending tick before pausing, so the carousel neither advances nor replays
        // while paused; resumeAnimation posts a new one.
        mHandler.removeCallbacksAndMessages(mAnimationToken)
        DebugLog.d(
            TAG, "pauseAnimation mViewPagerIndex=" + mViewPagerIndex
        )
        // With the index still at -1, the adapter finds no view for it and nothing is paused.
        mAdapter?.pauseAnimation(mViewPagerIndex)
    }

    fun playAnimation() {
        // Wraps around the page count: with 3 pages the index goes 0, 1, 2, 0; with 2 pages it
        // goes 0, 1, 0.
        mViewPagerIndex++
        mViewPagerIndex %= mPageCount
        DebugLog.d(
            TAG, "playAnimation ,mViewPagerIndex = " + mViewPagerIndex
        )
        mPager?.let {
            // The scroll is smooth and uses the fixed-time scroller, so each automatic page change
            // takes SWIPE_DURATION.
            setCurrentPage(it, mViewPagerIndex, true)
        }
        mHandler.removeCallbacksAndMessages(mAnimationToken)
        // Res types other than 0 and 1 (for example 2) advance on a fixed 6 s timer rather than
        // the animation length.
        if (mResType != 1 && mResType != 0) {
            mHandler.postDelayed(mPlayRunnable, mAnimationToken, 6000L)
        } else {
            // Schedule the next page once the current animation has run through
            mAdapter?.getAnimationView(mViewPagerIndex)?.let { view ->
                val delay = if (view.getDuration() != 0L) view.getDuration() else 6000L
                mHandler.postDelayed(mPlayRunnable, mAnimationToken, delay)
            }
        }
    }

    fun resumeAnimation() {
        mHandler.removeCallbacksAndMessages(mAnimationToken)
        DebugLog.d(
            TAG, "resumeAnimation mViewPagerIndex=" + mViewPagerIndex
        )
        // Resumes the current page and then schedules the next advance only for the part of the
        // animation that is left.
        mAdapter?.resumeAnimation(mViewPagerIndex)
        val animationView = mAdapter?.getAnimationView(mViewPagerIndex)
        if (animationView != null && mAutoPlayEnabled) {
            val progress = animationView.getProgress()
            val duration = animationView.getDuration()
            // Remaining time is duration × (1 − progress); for example 4000 ms at progress 0.25
            // gives a delay of 3000 ms.
            mHandler.postDelayed(
                mPlayRunnable,
                mAnimationToken,
                (duration * (1.0f - progress)).toLong()
            )
        }
    }

    fun setCurrentPage(
        viewPager2: ViewPager2,
        page: Int,
        isSmoothScroll: Boolean,
        duration: Long = SWIPE_DURATION
    ) {
        // Without smooth scrolling the pager jumps at once and the duration is ignored.
        if (!isSmoothScroll) {
            viewPager2.setCurrentItem(page, false)
            return
        }
        // ViewPager2 holds its pages in a RecyclerView as its first child; if that child is not a
        // RecyclerView, the call does nothing.
        val recyclerView = viewPager2.getChildAt(0) as? RecyclerView ?: return
        // A custom smooth scroller makes the page change take a fixed time however far it moves,
        // instead of the pager's default scroll speed.
        val carouselSmoothScroller = CarouselSmoothScroller(duration, viewPager2.getContext())
        carouselSmoothScroller.setTargetPosition(page)
        recyclerView.getLayoutManager()?.startSmoothScroll(carouselSmoothScroller)
    }

    fun stopAllAnimations() {
        // Cancels the pending tick and stops every page, leaving the index where it was.
        mHandler.removeCallbacksAndMessages(mAnimationToken)
        DebugLog.d(TAG, "stopAnimation")
        for (index in 0 until mPageCount) {
            mAdapter?.stopAnimation(index)
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // Wiring happens on bind because the pager and indicator live in the inflated item view.
        setupViews(holder.itemView)
    }

    fun loadAttributes(attrs: AttributeSet?) {
        attrs?.let {
            val obtainStyledAttributes = context.obtainStyledAttributes(
                it,
                R.styleable.CarouselResType
            )
            // A missing attribute, or constructing without attrs, leaves the res type at 0.
            mResType = obtainStyledAttributes.getInteger(
                R.styleable.CarouselResType_res_type,
                0
            )
        }
        setLayoutResource(R.layout.coloros_ep_setting_carousel_preference)
        // Three pages for res type 0, or when the cloud sync switch is not off; otherwise two,
        // which drops the last page. This must run after the res type is read.
        mPageCount =
            if (mResType == 0 || !CloudSyncSwitchHelper.isCloudOff(false)) 3 else 2
    }

    internal class CarouselAdapter(private val resType: Int) :
        RecyclerView.Adapter<CarouselAdapter.CarouselViewHolder>() {
        /**
         * Bound item view per page position, filled in bindItem and read by the per-page animation
         * controls; a position that is not bound yet returns null and those calls do nothing.
         */
        private val itemViews = SparseArray<View>()

        private val titles = arrayOf(
            ResourceUtil.getStringRes(StringIds.coloros_ep_settings_total_title),
            ResourceUtil.getStringRes(StringIds.coloros_ep_settings_zoom_window_title),
            ResourceUtil.getStringRes(StringIds.coloros_ep_settings_split_screen_title),
        )

        /**
         * The first description depends on whether the system UI gesture is supported; the other
         * two are fixed.
         */
        private val descriptions = arrayOf(
            if (CalvoVoFeatureOption.IS_SYSTEM_UI_GESTURE_SUPPORT)
                ResourceUtil.getStringRes(StringIds.coloros_ep_settings_slide_out_des)
            else
                ResourceUtil.getStringRes(StringIds.coloros_ep_settings_function_description),
            ResourceUtil.getStringRes(StringIds.coloros_ep_settings_zoom_window_des),
            ResourceUtil.getStringRes(StringIds.coloros_ep_settings_description),
        )

        private val priviVexTitles = arrayOf(
            ResourceUtil.getStringRes(StringIds.coloros_ep_transfer_dock_guid_summary_title_1),
            ResourceUtil.getStringRes(StringIds.coloros_ep_transfer_dock_guid_summary_title_2),
            ResourceUtil.getStringRes(StringIds.coloros_ep_transfer_dock_guid_summary_title_3)
        )

        private val priviVexDescription1 = ResourceUtil.getStringRes(
            StringIds.coloros_ep_transfer_dock_guid_summary_des_1_update
        )
        /**
         * Builds the third transfer dock description by formatting the cloud URL into the string
         * when the version is not the export one; otherwise it uses the variant without PC text.
         */
        private val priviVexDescription3 = if (!CommonFeatureOption.sIsVersionExp) {
            App.sContext.getString(StringIds.coloros_ep_transfer_dock_guid_summary_des_3_update)
                .format(CalvoVoUtils.getCloudUrl())
        } else {
            ResourceUtil.getStringRes(
                StringIds.coloros_ep_transfer_dock_guid_summary_des_3_update_without_pc
            )
        }

        private val priviVexDescriptions = arrayOf(
            priviVexDescription1,
            ResourceUtil.getStringRes(StringIds.coloros_ep_transfer_dock_guid_summary_des_2_update),
            priviVexDescription3
        )

        /**
         * These default to the basic set, and res types other than 0, 1 or 2 keep those defaults
         * because the else branch below leaves them as they are.
         */
        private var currentTitles = titles
        private var currentDescriptions = descriptions

        private var currentAnimations = basicIntroAnimations
        private var currentNightAnimations = basicIntroNightAnimations
        private var currentFoldAnimations = basicIntroFoldAnimations
        private var currentFoldNightAnimations = basicIntroFoldNightAnimations
        private var currentTabletAnimations = basicIntroTabletAnimations
        private var currentTabletNightAnimations = basicIntroTabletNightAnimations

        init {
            when (resType) {
                0 -> {
                    currentAnimations = basicIntroAnimations
                    currentNightAnimations = basicIntroNightAnimations
                    currentFoldAnimations = basicIntroFoldAnimations
                    currentFoldNightAnimations = basicIntroFoldNightAnimations
                    currentTabletAnimations = basicIntroTabletAnimations
                    currentTabletNightAnimations = basicIntroTabletNightAnimations
                    currentTitles = titles
                    currentDescriptions = descriptions
                }

                // Res types 1 and 2 share the transfer dock animations and texts; they differ only
                // in the layout and text styling chosen below.
                2, 1 -> {
                    currentAnimations = priviVexAnimations
                    currentNightAnimations = priviVexNightAnimations
                    currentFoldAnimations = priviVexFoldAnimations
                    currentFoldNightAnimations = priviVexFoldNightAnimations
                    currentTabletAnimations = priviVexTabletAnimations
                    currentTabletNightAnimations = priviVexTabletNightAnimations
                    currentTitles = priviVexTitles
                    currentDescriptions = priviVexDescriptions
                }

                else -> {}
            }
        }

        /**
         * Every array holds 3 entries and positions run from 0 to getItemCount − 1, so a 2-page
         * carousel just leaves out the last entry.
         */
        private fun bindItem(holder: CarouselViewHolder, position: Int) {
            holder.animationView?.apply {
                val isDark = AppStateUtils.getInstance().isNightMode()
                val isTablet = ResourceUtil.isTablet()
                val isFoldableStyle = ResourceUtil.isUnfolded()
                // Tablet is checked before unfolded, so a device that reports both gets the tablet
                // animation; each branch then picks the night variant in dark mode.
                when {
                    isTablet -> {
                        val animations = if (isDark) currentTabletNightAnimations else currentTabletAnimations
                        setAnimation(animations[position])
                    }
                    isFoldableStyle -> {
                        val animations = if (isDark) currentFoldNightAnimations else currentFoldAnimations
                        setAnimation(animations[position])
                    }
                    else -> {
                        val animations = if (isDark) currentNightAnimations else currentAnimations
                        setAnimation(animations[position])
                    }
                }
                // The first page is also started here when it is bound, since it can be bound
                // before any page-selection callback plays it.
                if (position == 0) {
                    v()
                }
                // Each page animation loops from the start without end until it is stopped or
                // paused.
                setRepeatMode(ValueAnimator.RESTART)
                setRepeatCount(ValueAnimator.INFINITE)
            }
            holder.titleView?.apply {
                text = currentTitles[position]
            }
            val description = currentDescriptions[position]
            holder.descView?.apply {
                text = description
            }
            holder.itemView.setForceDarkAllowed(false)
            // Records the view so index-based controls can reach this page once binding has run.
            itemViews.put(position, holder.itemView)
        }

        fun getAnimationView(position: Int): EffectiveAnimationView? {
            return itemViews.get(position)?.findViewById(ViewIds.color_ep_guide_animation)
        }

        override fun onBindViewHolder(holder: CarouselViewHolder, position: Int) {
            // Binding is deferred to the item view's message queue, so itemViews and the animation
            // lookups stay empty for that position until the post runs.
            holder.itemView.post { bindItem(holder, position) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarouselViewHolder {
            var inflate: View? = null
            when (resType) {
                // Res type 2 inflates its own layout with the app's dialog context; every other
                // type inflates the settings layout with the parent's context.
                2 -> {
                    inflate = LayoutInflater.from(App.getInstance().getDialogContext()).inflate(
                        R.layout.guide_dialog_transfer_dack_viewpager, parent, false
                    )
                }

                else -> {
                    inflate = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.coloros_ep_setting_animation_view, parent, false
                    )
                }
            }
            return CarouselViewHolder(inflate!!, resType)
        }

        override fun getItemCount(): Int {
            // Same rule as mPageCount in the preference, so the pager, indicator dots and
            // auto-advance wrap agree on the page count.
            return if (resType == 0 || !CloudSyncSwitchHelper.isCloudOff(false)) 3 else 2
        }

        fun pauseAnimation(position: Int) {
            val view = itemViews.get(position)
            if (view != null) {
                (view.findViewById(ViewIds.color_ep_guide_animation) as EffectiveAnimationView?)?.u()
            }
        }

        fun playAnimation(position: Int) {
            (itemViews.get(position)?.findViewById(ViewIds.color_ep_guide_animation) as EffectiveAnimationView?)?.v()
        }

        fun resumeAnimation(position: Int) {
            (itemViews.get(position)?.findViewById(ViewIds.color_ep_guide_animation) as EffectiveAnimationView?)?.w()
        }

        fun stopAnimation(position: Int) {
            (itemViews.get(position)?.findViewById(ViewIds.color_ep_guide_animation) as EffectiveAnimationView?)?.i()
        }

        class CarouselViewHolder(itemView: View, resType: Int) :
            RecyclerView.ViewHolder(itemView) {
            var animationView: EffectiveAnimationView? = null
            var titleView: TextView? = null
            var descView: TextView? = null

            init {
                animationView = itemView.findViewById(ViewIds.color_ep_guide_animation)
                titleView = itemView.findViewById(ViewIds.color_ep_guide_title)
                descView = itemView.findViewById(ViewIds.color_ep_guide_desc)
                // For res type 2 the title style is applied to both the title and the description,
                // and on a phone layout the animation is hidden, leaving only text.
                if (resType == 2) {
                    titleView?.let {
                        TextStyleUtil.applyTitleStyle(it)
                    }
                    descView?.let {
                        TextStyleUtil.applyTitleStyle(it)
                    }
                    if (ResourceUtil.isPhoneLayout()) {
                        animationView?.setVisibility(View.GONE)
                    }
                }
            }
        }

        companion object {
            private val basicIntroAnimations = arrayOf(
                "coloros_ep_setting_basic_introduction.json",
                "coloros_ep_setting_zoom_window.json",
                "coloros_ep_setting_split_screen.json"
            )
            private val basicIntroNightAnimations = arrayOf(
                "coloros_ep_setting_basic_introduction_night.json",
                "coloros_ep_setting_zoom_window_night.json",
                "coloros_ep_setting_split_screen_night.json"
            )
            private val basicIntroFoldAnimations = arrayOf(
                "coloros_ep_setting_basic_introduction_fold.json",
                "coloros_ep_setting_zoom_window_fold.json",
                "coloros_ep_setting_split_screen_fold.json"
            )
            private val basicIntroFoldNightAnimations = arrayOf(
                "coloros_ep_setting_basic_introduction_fold_night.json",
                "coloros_ep_setting_zoom_window_fold_night.json",
                "coloros_ep_setting_split_screen_fold_night.json"
            )
            private val basicIntroTabletAnimations = arrayOf(
                "coloros_ep_setting_basic_introduction_tablet.json",
                "coloros_ep_setting_zoom_window_tablet.json",
                "coloros_ep_setting_split_screen_tablet.json"
            )
            private val basicIntroTabletNightAnimations = arrayOf(
                "coloros_ep_setting_basic_introduction_tablet_night.json",
                "coloros_ep_setting_zoom_window_tablet_night.json",
                "coloros_ep_setting_split_screen_tablet_night.json"
            )
            private val priviVexAnimations = arrayOf(
                "transfer_dock_save.json",
                "transfer_dock_drag.json",
                "transfer_dock_sync.json"
            )
            private val priviVexNightAnimations = arrayOf(
                "transfer_dock_save_night.json",
                "transfer_dock_drag_night.json",
                "transfer_dock_sync_night.json"
            )
            /**
             * On fold and tablet the third transfer dock page reuses the default sync animation,
             * day or night.
             */
            private val priviVexFoldAnimations = arrayOf(
                "transfer_dock_save_fold.json",
                "transfer_dock_drag_fold.json",
                "transfer_dock_sync.json"
            )
            private val priviVexFoldNightAnimations = arrayOf(
                "transfer_dock_save_fold_night.json",
                "transfer_dock_drag_fold_night.json",
                "transfer_dock_sync_night.json"
            )
            private val priviVexTabletAnimations = arrayOf(
                "transfer_dock_save_tablet.json",
                "transfer_dock_drag_tablet.json",
                "transfer_dock_sync.json"
            )
            private val priviVexTabletNightAnimations = arrayOf(
                "transfer_dock_save_tablet_night.json",
                "transfer_dock_drag_tablet_night.json",
                "transfer_dock_sync_night.json"
            )
        }
    }

    companion object {
        private const val TAG = "CalvoVoCarouselPreference"
        /**
         * Default length in milliseconds of a smooth page change in setCurrentPage.
         */
        private const val SWIPE_DURATION = 250L
    }
}
