/*
 * Shows a two-page ViewPager2 of looping animations, each with a title and description, and moves
 * between the pages on a timer. Binding the preference rebuilds the pager, adapter and indicator
 * wiring, then posts the first advance. playAnimation moves mViewPagerIndex on by one page and
 * reposts itself on mHandler after that page's animation duration. The adapter caches each bound
 * page view by position, so play, pause, resume and stop requests skip pages not yet bound.
 * Resuming reschedules the advance for the part of the animation still left to play.
 */
package com.coloros.calvovo.settings.widgets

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

import androidx.preference.PreferenceViewHolder
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.coloros.anim.EffectiveAnimationView
import com.coloros.common.App
import com.coloros.common.utils.AppStateUtils
import com.coloros.calvovo.utils.DebugLog
import com.coloros.smartsidebar.R
import com.garberex.appcompat.indicator.COUIPageIndicator
import com.garberex.appcompat.preference.COUIPreference
import com.oplus.view.utils.ResourceUtil

/**
 * Carousel image of describing Edge Panel
 */
class CalvoVoCarouselPreference : COUIPreference {
    companion object {
        private const val TAG = "CalvoVoDescription"
        /**
         * Milliseconds between binding and the first advance.
         */
        private const val DELAY_START = 100
        /**
         * Page count; every asset and text array below is indexed by page position, so each must
         * hold this many entries.
         */
        private const val PAGE_NUM = 2
        private const val ANIMATION_SCALE = 0.34f

        /**
         * The adapter picks the SW700 sets when ResourceUtil.isTablet() is true and the night sets
         * when night mode is on.
         */
        private val ANIMATION_JSON_FILE = arrayOf(
            "coloros_ep_setting_basic_introduction.json",
            "coloros_ep_setting_split_screen.json"
        )

        private val ANIMATION_NIGHT_MODE_JSON_FILE = arrayOf(
            "coloros_ep_setting_basic_introduction_night.json",
            "coloros_ep_setting_split_screen_night.json"
        )

        private val ANIMATION_JSON_FILE_SW700 = arrayOf(
            "coloros_ep_setting_basic_introduction_sw700.json",
            "coloros_ep_setting_split_screen_sw700.json"
        )

        private val ANIMATION_NIGHT_MODE_JSON_FILE_SW700 = arrayOf(
            "coloros_ep_setting_basic_introduction_night_sw700.json",
            "coloros_ep_setting_split_screen_night_sw700.json"
        )

        private val ANIMATION_TITLE_ID = intArrayOf(
            R.string.coloros_ep_settings_total_title,
            R.string.coloros_ep_settings_split_screen_title
        )

        private val ANIMATION_DESC_ID = intArrayOf(
            R.string.coloros_ep_settings_function_description,
            R.string.coloros_ep_settings_description
        )
    }

    private var mViewPager: ViewPager2? = null
    private var mPageAdapter: CarouselPagerAdapter? = null
    private var mIndicator: COUIPageIndicator? = null
    /**
     * Index of the page the timer is on; it is -1 before the first advance, so the first
     * playAnimation gives (-1 + 1) % 2 = 0.
     */
    private var mViewPagerIndex = -1
    /**
     * Main-thread handler that holds the pending advance; each path clears it with
     * removeCallbacksAndMessages(null) before posting, so at most one advance is queued here.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context) : super(context) {
        init()
    }

    private fun init() {
        setLayoutResource(R.layout.coloros_ep_setting_carousel_preference)
    }

    /**
     * Runs on every bind, so each bind makes a new adapter whose page cache starts empty.
     */
    private fun initView(view: View) {
        mPageAdapter = CarouselPagerAdapter()
        mViewPager = view.findViewById(R.id.guide_viewpager)
        mViewPager?.adapter = mPageAdapter
        // The callback hands each scroll and selection event to the page indicator, then leaves
        // the selected page as the only one playing.
        mViewPager?.g(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                mIndicator?.H(state)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                mIndicator?.I(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                DebugLog.d(TAG, "onPageSelected", "position = $position")
                mIndicator?.J(position)
                // Track the shown page so pause, resume and the next advance follow manual page
                // changes. The index stays at -1 until the first advance has run.
                if (mViewPagerIndex != -1) {
                    mViewPagerIndex = position
                }
                // Cancels the queued advance when a page is selected; nothing here posts a new
                // one.
                mHandler.removeCallbacksAndMessages(null)
                for (i in 0 until PAGE_NUM) {
                    if (i == position) {
                        mPageAdapter?.playAnimation(i)
                    } else {
                        mPageAdapter?.stopAnimation(i)
                    }
                }
            }
        })

        // With PAGE_NUM 2 this is 1, so the page beside the current one stays laid out along with
        // the visible page.
        mViewPager?.offscreenPageLimit = PAGE_NUM - 1
        mViewPager?.setAccessibilityDelegate(object : View.AccessibilityDelegate() {
            // Sends the event from the child at the current item's index, or from index 0 when the
            // pager or item is null, in place of the host.
            override fun sendAccessibilityEvent(host: View, eventType: Int) {
                super.sendAccessibilityEvent(mViewPager?.getChildAt(mViewPager?.currentItem?: 0), eventType)
            }
        })

        mIndicator = view.findViewById(R.id.color_page_indicator)
        mIndicator?.setDotsCount(PAGE_NUM)
        // Tapping a dot selects that page, and the change then goes through onPageSelected like a
        // swipe.
        mIndicator?.setOnDotClickListener { position ->
            mViewPager?.currentItem = position
        }
    }

    /**
     * Advances one page and queues the next advance after the new page's animation duration, so
     * with two pages the index cycles 0, 1, 0. If that page's view is not cached, no further
     * advance is queued.
     */
    private fun playAnimation() {
        mViewPagerIndex = (mViewPagerIndex + 1) % PAGE_NUM
        DebugLog.d(TAG, "playAnimation ,mViewPagerIndex = $mViewPagerIndex")
        mViewPager?.currentItem = mViewPagerIndex

        mHandler.removeCallbacksAndMessages(null)
        val animationView = mPageAdapter?.getAnimationView(mViewPagerIndex)
        animationView?.let {
            mHandler.postDelayed({ playAnimation() }, it.duration)
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val itemContainer = holder.itemView
        initView(itemContainer)
        itemContainer.visibility = View.VISIBLE
        // Posted on the item view rather than on mHandler, so removeCallbacksAndMessages does not
        // cancel this first advance.
        itemContainer.postDelayed({ playAnimation() }, DELAY_START.toLong())
    }

    /**
     * Cancels the queued advance and pauses only the page at mViewPagerIndex; while that is still
     * -1, the cache lookup finds nothing.
     */
    fun pauseAnimation() {
        DebugLog.d(TAG, "pauseAnimation mViewPagerIndex=$mViewPagerIndex")
        if (mPageAdapter != null) {
            mHandler.removeCallbacksAndMessages(null)
            mPageAdapter?.pauseAnimation(mViewPagerIndex)
        }
    }

    fun resumeAnimation() {
        DebugLog.d(TAG, "resumeAnimation mViewPagerIndex=$mViewPagerIndex")
        if (mPageAdapter != null) {
            mHandler.removeCallbacksAndMessages(null)
            mPageAdapter?.resumeAnimation(mViewPagerIndex)
            val animationView = mPageAdapter?.getAnimationView(mViewPagerIndex)
            animationView?.let {
                // Time left in the current cycle: a 3000 ms animation at progress 0.25 gives 3000
                // * 0.75 = 2250 ms before the next advance.
                val delayTime = it.duration * (1 - it.progress)
                mHandler.postDelayed({ playAnimation() }, delayTime.toLong())
            }
        }
    }

    fun stopAnimation() {
        DebugLog.d(TAG, "stopAnimation")
        for (i in 0 until PAGE_NUM) {
            mPageAdapter?.stopAnimation(i)
        }
    }

    /**
     * Serves PAGE_NUM fixed pages and keeps the last bound view for each position in mViews, which
     * the outer preference uses to control each page's animation.
     */
    class CarouselPagerAdapter : RecyclerView.Adapter<CarouselPagerAdapter.ViewHolder>() {
        private  val mViews = SparseArray<View>()

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var mAnimationView: EffectiveAnimationView = itemView.findViewById(R.id.color_ep_guide_animation)
            var mTitleTextView: TextView = itemView.findViewById(R.id.color_ep_guide_title)
            var mDescTextView: TextView = itemView.findViewById(R.id.color_ep_guide_desc)
        }

        fun getAnimationView(position: Int): EffectiveAnimationView? {
            val itemView = mViews[position] ?: return null
            return itemView.findViewById(R.id.color_ep_guide_animation)
        }

        /**
         * Like getAnimationView, each control method returns without effect when no view is cached
         * for the position.
         */
        fun pauseAnimation(position: Int) {
            val itemView = mViews[position] ?: return
            val animationView = itemView.findViewById<EffectiveAnimationView>(R.id.color_ep_guide_animation)
            animationView?.k()
        }

        fun playAnimation(position: Int) {
            val itemView = mViews[position] ?: return
            val animationView = itemView.findViewById<EffectiveAnimationView>(R.id.color_ep_guide_animation)
            animationView?.l()
        }

        fun resumeAnimation(position: Int) {
            val itemView = mViews[position] ?: return
            val animationView = itemView.findViewById<EffectiveAnimationView>(R.id.color_ep_guide_animation)
            animationView?.m()
        }

        fun stopAnimation(position: Int) {
            val itemView = mViews[position] ?: return
            val animationView = itemView.findViewById<EffectiveAnimationView>(R.id.color_ep_guide_animation)
            animationView?.d()
        }

        /**
         * Picks the asset by device type and night mode; for example, position 1 on a tablet at
         * night loads coloros_ep_setting_split_screen_night_sw700.json. Each animation loops
         * forever on its own, and only the outer timer changes the page.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val isNightMode = AppStateUtils.getInstance().isNightMode
            val animationView = holder.mAnimationView
            if (ResourceUtil.isTablet()) {
                animationView.setAnimation(if (isNightMode) ANIMATION_NIGHT_MODE_JSON_FILE_SW700[position] else ANIMATION_JSON_FILE_SW700[position])
            } else {
                animationView.setAnimation(if (isNightMode) ANIMATION_NIGHT_MODE_JSON_FILE[position] else ANIMATION_JSON_FILE[position])
            }
            animationView.scale = ANIMATION_SCALE
            animationView.repeatMode = ValueAnimator.RESTART
            animationView.repeatCount = ValueAnimator.INFINITE
            holder.mTitleTextView.text = App.sContext.getText(ANIMATION_TITLE_ID[position])
            val desc = App.sContext.getText(ANIMATION_DESC_ID[position])
            holder.mDescTextView.text = desc
            // Night mode is covered by the asset choice above, and force dark is turned off for
            // the page.
            holder.itemView.setForceDarkAllowed(false)
            holder.itemView.contentDescription = desc
            // A rebind at the same position replaces the cached view.
            mViews.put(position, holder.itemView)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.coloros_ep_setting_animation_view, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return PAGE_NUM
        }
    }
}
