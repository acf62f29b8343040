/*
 * Shrinks a search bar inside an app bar as a list scrolls up beneath it, and snaps the list back
 * when scrolling stops part-way through the shrink. On the first qualifying nested-scroll start,
 * onStartNestedScroll caches the views and turns dimension resources into screen-Y thresholds
 * measured from the list's resting first-child position, then setScrollView installs the list
 * listeners. Each scroll runs onListScroll, which reads the first visible child's window Y, turns
 * its distance past each threshold into fractions in calculateOffSet, and applies them to padding,
 * background alpha, hint colour, icon alpha and height. When the list goes idle, a spring drives
 * scrollBy through ReboundListener, and the touch handlers pass drags that start on the app bar to
 * a recipient list.
 */
package com.oplus.view.calvovo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.App;
import com.coloros.smartsidebar.R;
import com.garberex.appcompat.searchview.COUISearchViewAnimate;
import com.google.android.material.appbar.AppBarLayout;

import f5.e_2;
import f5.f_2;
import f5.j_2;

import x3.a_2;

public class HeadScaleWithSearchBhv extends CoordinatorLayout.c_2<AppBarLayout> {
    private static final String TAG = "HeadScaleWithSearchBhv";
    /**
     * Alpha of the white hint background while the bar is fully expanded. The alpha rises toward
     * SEARCH_VIEW_BG_CHANGE_ALPHA as the height range reaches 1.
     */
    private static final int SEARCH_VIEW_BG_INIT_ALPHA = 38;
    private static final int SEARCH_VIEW_BG_CHANGE_ALPHA = 51;
    /**
     * Largest alpha fraction applied to the hint text colour. At range 0 the text alpha is
     * (int)(0.3 * 255) = 76.
     */
    private static final float SEARCH_TEXT_ICON_ALPHA = 0.3f;
    private static final int ALPHA_MAX = 255;
    /**
     * Smallest search bar height in dp. init scales it by the display density, so at density 3 it
     * becomes 3 px.
     */
    private static final int SEARCHVIEW_MIN_HEIGHT = 1;
    private static final int HALF_DIVISOR = 2;
    /**
     * Vertical distance in pixels that a drag starting on the app bar must travel before
     * onInterceptTouchEvent takes the gesture.
     */
    private static final int MOVE_SLOP = 5;

    private Context mContext;
    private int mTempLocationY;
    private COUIRecyclerView mScrollView;
    private AppBarLayout mAppBarLayout;
    private ViewGroup mHintLayout;
    private ImageView mSearchViewIcon;
    private TextView mSearchViewText;
    private Drawable mSearchViewBackGround;
    private int mHintInitHeight;
    private COUISearchViewAnimate mSearchView;
    private int mSearchViewMinHeight;
    private int mSearchViewInitHeight;
    private int mSearchHeightChangeOffset;
    private int mSearchAlphaChangeOffset;
    private int mStandardScroll;
    private float mSearchHeightRange;
    private float mSearchAlphaRange;
    private float mPressPositionY = 0;

    /**
     * Scratch value that calculateOffSet and onListScroll overwrite several times per scroll. Its
     * meaning depends on which step last set it.
     */
    private int mCurrentOffset;
    private int mSearchChangeOffset;
    private int mListFirstChildEndY = 0;
    // scroll end location coordinate
    private int mSearchHeightChangeEndY = 0;

    private j_2 mSpringSystem = j_2.g();
    /**
     * ReboundAnimator control list shrinked effect
     */
    // shrink to original spring and listener
    private f_2 mSpring = mSpringSystem.c();
    private com.oplus.view.calvovo.utils.HeadScaleWithSearchBhv.ReboundListener mReboundListener;

    private int mListFirstChildInitY;
    /**
     * Reused buffer for the on-screen position of the list's second child, filled each time the
     * list becomes idle.
     */
    private int[] mLocation = new int[2];

    private int mSearchHintTextColor;
    // made list allow scroll
    private boolean mFlagListScroll = true;
    /**
     * Full start and end padding of the search view. The padding shrinks from this value toward 0
     * as the list scrolls up.
     */
    public int mSearchViewInitPaddingRL;
    private int mSearchPaddingChangeOffset;
    private int mSearchPaddingRLEndChangeY;
    private int mSearchPaddingRLStartChangeY;
    private int mTitleMarginChangeInitY;
    private int mTitleMarginChangeEndY;
    private int mSearchAlphaChangeEndY;
    private float mSearchPaddingRange;
    private int mTitleMarginChangeOffset;
    private boolean mIsFirstIn = true;
    private int mToolbarTitleAlphaChangeInitY;
    private int mToolbarTitleAlphaChangeOffset;
    private float mToolBarTitleRange;
    private Resources mResources;
    /**
     * List that receives the touch events the app bar intercepts, so a drag on the header scrolls
     * this list.
     */
    public COUIRecyclerView mInterceptTouchEventRecipient;
    private OnScrollStateChangedListener mOnScrollStateChangedListener;
    private RectF mRectF;
    private int[] mSearchBarLocation;
    private boolean mLastDownPointInAppBarLayout = false;

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout abl,
                                       @NonNull View directTargetChild,
                                       @NonNull View target, int nestedScrollAxes, int type) {
        // Setup runs only when the scroll is vertical and the scrolling child leaves no more than
        // the app bar's height of the coordinator uncovered. Example: coordinator 2000, child
        // 1800, bar 250 gives 200 <= 250, so the child counts as covered.
        mIsFirstIn = false;
        boolean viewCovered = false;
        if (coordinatorLayout != null && abl != null && directTargetChild != null && target != null) {
            viewCovered = ((nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0)
                    && (coordinatorLayout.getHeight() - directTargetChild.getHeight() <= abl.getHeight());
        }
        // not allow onStartNestedScroll twice
        if (viewCovered && mListFirstChildInitY <= 0) {
            // mListFirstChildInitY is still 0 on the first pass. Once it is set to the bar height
            // plus the top padding it is positive, so later starts skip this block.
            mContext = coordinatorLayout.getContext();
            mAppBarLayout = abl;
            mSearchView = abl.findViewById(R.id.search_view);
            int initPaddingRL = mSearchView.getPaddingStart();
            // A padding or height that has already shrunk does not overwrite the captured
            // full-size values. This holds when setup runs while the bar is partly collapsed.
            if (initPaddingRL != 0) {
                mSearchViewInitPaddingRL = initPaddingRL;
            }
            int height = mSearchView.getHeight();
            if (height > mSearchViewMinHeight) {
                mSearchViewInitHeight = height;
            }


            mHintLayout = mSearchView.findViewById(R.id.animated_hint_layout);
            mSearchViewText = mSearchView.findViewById(R.id.animated_hint);
            mSearchViewBackGround = mSearchViewText.getBackground();
            mHintInitHeight = mSearchViewText.getHeight();
            mSearchViewIcon = mSearchView.findViewById(R.id.animated_search_icon);
            // The cast expects the nested scrolling target to be the list type. Every later
            // threshold is compared against the window Y of this list's children.
            mScrollView = (COUIRecyclerView) target;

            // get current View first child top locate Y
            mListFirstChildInitY = mAppBarLayout.getMeasuredHeight()
                    + mResources.getDimensionPixelOffset(R.dimen.list_to_ex_top_padding);

            //shrink search width and alpha
            mListFirstChildEndY = mListFirstChildInitY - mStandardScroll;
            // The thresholds are all screen-Y values below the resting position. Example: init 320
            // with mStandardScroll 100 gives an end Y of 220 and a padding start Y of 270. With a
            // search height offset of 30, the height change ends at 250, so mSearchChangeOffset is
            // 70.
            mSearchPaddingRLStartChangeY = mListFirstChildInitY - mStandardScroll / HALF_DIVISOR;
            mSearchPaddingRLEndChangeY = mListFirstChildInitY -
                    mResources.getDimensionPixelOffset(R.dimen.search_width_range_min_count_height);
            mSearchPaddingChangeOffset = mSearchPaddingRLStartChangeY - mSearchPaddingRLEndChangeY;

            //shrink title move up
            mTitleMarginChangeInitY = mListFirstChildInitY - mStandardScroll / HALF_DIVISOR;
            mTitleMarginChangeEndY = mListFirstChildInitY -
                    mResources.getDimensionPixelOffset(R.dimen.standard_scroll_height);
            mSearchAlphaChangeEndY = mListFirstChildInitY - mSearchAlphaChangeOffset;
            mTitleMarginChangeOffset = mTitleMarginChangeInitY - mTitleMarginChangeEndY;
            mToolbarTitleAlphaChangeInitY = mListFirstChildEndY +
                        mResources
                                .getDimensionPixelOffset(R.dimen.toolbar_title_alpha_range_max_count_height);
            /*shrink search view and list view relation:
            left and right padding shrink, alpha change, title move up*/
            mToolbarTitleAlphaChangeOffset = mSearchPaddingRLEndChangeY - mTitleMarginChangeEndY;
            mSearchHeightChangeEndY = mListFirstChildEndY + mSearchHeightChangeOffset;
            // search height shrink distance
            mSearchChangeOffset = mListFirstChildInitY - mSearchHeightChangeEndY;

            // binding back to original spring to listener
            mSpring.a(mReboundListener);
            setScrollView();
        }
        // Returns false in every case. The behaviour reacts to scrolling through the listeners
        // installed by setScrollView instead.
        return false;
    }

    public HeadScaleWithSearchBhv() {
    }

    public HeadScaleWithSearchBhv(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * With no context, resources come from the application context, but mContext stays null. In
     * that case the background tint in changeHintTextViewBackground is skipped.
     */
    private void init(Context context) {
        if (context != null) {
            mResources = context.getResources();
            mContext = context;
        } else {
            mResources = App.sContext.getResources();
        }
        mSearchHeightChangeOffset = mResources.getDimensionPixelOffset(R.dimen.search_height_range_min_height);
        mSearchAlphaChangeOffset = mResources.getDimensionPixelOffset(R.dimen.search_alpha_range_min_count_height);
        mStandardScroll = mResources.getDimensionPixelOffset(R.dimen.standard_scroll_height);
        mSearchHintTextColor = w3.a_2.a(mContext, R.attr.couiColorHintNeutral);
        // Density-scaled minimum height, truncated to whole pixels. For example, density 2.75
        // gives 2.
        mSearchViewMinHeight = (int) (SEARCHVIEW_MIN_HEIGHT * mResources.getDisplayMetrics().density);
        mReboundListener = new ReboundListener();
    }

    /**
     * Recomputes the whole header state from the first visible child's position. It does nothing
     * until setup has cached the views, and it also does nothing while getSearchState() is not 0.
     */
    private void onListScroll() {
        View child = null;
        mIsFirstIn = false;
        if (mScrollView == null || mSearchView == null || mSearchView.getSearchState() != 0) {
            return;
        }
        // Covers the case where the search view had no real height yet when setup ran.
        if (mSearchViewInitHeight == 0 && mSearchView.getHeight() > mSearchViewMinHeight) {
            mSearchViewInitHeight = mSearchView.getHeight();
        }

        if (mScrollView != null && mScrollView.getChildCount() > 0) {
            for (int i = 0; i < mScrollView.getChildCount(); i++) {
                if (mScrollView.getChildAt(i).getVisibility() == View.VISIBLE) {
                    child = mScrollView.getChildAt(i);
                    break;
                }
            }
        }
        // With no visible child, the list's own position drives the ranges, so the header shows
        // the state for that Y.
        if (child == null) {
            child = mScrollView;
        }
        int[] location = new int[2];
        child.getLocationInWindow(location);
        int locationY = location[1];

        // After this call, mCurrentOffset holds the title-margin distance, not the height
        // distance. That value is what scales the padding below.
        calculateOffSet(locationY);
        if (locationY > mSearchPaddingRLStartChangeY) {
            mSearchPaddingRange = 0;
            mSearchView.setPaddingRelative(mSearchViewInitPaddingRL, mSearchView.getPaddingTop(),
                    mSearchViewInitPaddingRL, mSearchView.getPaddingBottom());
        } else {
            // The fraction is capped at 1, so the padding never goes below 0. Example: an offset
            // of 25 against a change offset of 50 gives 0.5, so a padding of 48 becomes 24 on each
            // side.
            mSearchPaddingRange = (float) Math.min(mCurrentOffset, mSearchPaddingChangeOffset) / mSearchPaddingChangeOffset;
            mSearchView.setPaddingRelative((int) (mSearchViewInitPaddingRL * (1.0F - mSearchPaddingRange)), mSearchView.getPaddingTop(),
                    (int) (mSearchViewInitPaddingRL * (1.0F - mSearchPaddingRange)), mSearchView.getPaddingBottom());
        }

        // toolbar title range, capped at 1
        if (locationY > mToolbarTitleAlphaChangeInitY) {
            mToolBarTitleRange = 0;
        } else {
            // Drops the part of the offset that lies between the list end Y and the title-alpha
            // start Y, then scales the rest by mToolbarTitleAlphaChangeOffset.
            mCurrentOffset = mCurrentOffset - (mToolbarTitleAlphaChangeInitY - mListFirstChildEndY);
            mToolBarTitleRange = (float) mCurrentOffset / mToolbarTitleAlphaChangeOffset;
            mToolBarTitleRange = Math.min(mToolBarTitleRange, 1.0f);
        }
        changeSearchHeight();
    }

    /**
     * Converts locationY into the height and alpha ranges, then leaves mCurrentOffset set to the
     * title-margin distance. Above the resting Y every offset is 0. Below the end threshold each
     * offset stays at its full change distance.
     */
    private void calculateOffSet(int locationY) {
        int changeOffset = 0;
        if (locationY < mSearchHeightChangeEndY) {
             changeOffset = mSearchChangeOffset;
        } else if (locationY <= mListFirstChildInitY) {
             changeOffset = mListFirstChildInitY - locationY;
        }
        mCurrentOffset = Math.abs(changeOffset);

        // calculate search height offset
        if (locationY >= mSearchHeightChangeEndY) {
            // Example: init 320, end 250, locationY 285 gives an offset of 35, so the range is 35
            // / 70 = 0.5.
            mSearchHeightRange = (float) mCurrentOffset / mSearchChangeOffset;
        } else {
            mSearchHeightRange = 1.0f;
        }
        changeHintTextViewBackground();

        // calculate searchtext&search alpha offset
        if (locationY >= mSearchAlphaChangeEndY) {
            // The alpha range reuses the height-based offset computed above, divided by its own
            // offset. Below mSearchAlphaChangeEndY it is forced to 1, and the text and icon are
            // then fully transparent.
            mSearchAlphaRange = (float) mCurrentOffset / mSearchAlphaChangeOffset;
        } else {
            mSearchAlphaRange = 1.0f;
        }
        changeSearchTextIcon();

        // The title-margin offset uses thresholds 270 and 220 in the example above. It clamps to
        // 50 below 220, and it is 0 above 270.
        if (locationY < mTitleMarginChangeEndY) {
            changeOffset = mTitleMarginChangeOffset;
        } else if (locationY <= mTitleMarginChangeInitY) {
            changeOffset = mTitleMarginChangeInitY - locationY;
        } else {
            changeOffset = 0;
        }
        mCurrentOffset = Math.abs(changeOffset);
    }

    private void changeHintTextViewBackground() {
        // The tint applies only when the a_2.a check on the context passes and the hint background
        // is a GradientDrawable.
        if (mContext == null || !a_2.a(mContext)) {
            return;
        }
        if (mSearchViewBackGround instanceof GradientDrawable) {
            ((GradientDrawable) mSearchViewBackGround)
                    .setColor(Color.argb((int) (SEARCH_VIEW_BG_INIT_ALPHA + mSearchHeightRange * (SEARCH_VIEW_BG_CHANGE_ALPHA - SEARCH_VIEW_BG_INIT_ALPHA)), 255, 255, 255));
        }
    }

    private void changeSearchHeight() {
        if (mSearchView != null) {
            final AppBarLayout.LayoutParams layoutParams =
                    (AppBarLayout.LayoutParams) mSearchView.getLayoutParams();
            // Height moves linearly from the full height at range 0 to the minimum at range 1.
            // Example: full 120 and minimum 3 at range 0.5 gives (int)(3 + 117 * 0.5) = 61.
            layoutParams.height = (int) (mSearchViewMinHeight + (mSearchViewInitHeight - mSearchViewMinHeight) * (1.0f - mSearchHeightRange));
            // The new parameters are applied in a posted task rather than during the scroll
            // callback. The parent layout request makes the app bar remeasure around the new
            // height.
            mSearchView.post(() -> {
                mSearchView.setLayoutParams(layoutParams);
                mSearchView.getParent().requestLayout();
            });
        }
    }

    private void changeSearchTextIcon() {
        // Keeps the hint's RGB but replaces its alpha with (1 - range) * 0.3 * 255. The icon fades
        // by the same 1 - range.
        mSearchViewText.setTextColor(Color.argb((int) ((1.0f - mSearchAlphaRange) * SEARCH_TEXT_ICON_ALPHA * 255),
                                Color.red(mSearchHintTextColor), Color.green(mSearchHintTextColor),
                                Color.blue(mSearchHintTextColor)));
        mSearchViewIcon.setAlpha(1.0f - mSearchAlphaRange);
    }

    /**
     * Registers the scroll listeners that drive the header shrink and the snap-back of the list.
     */
    private void setScrollView() {
        // from API 23 the scroll change listener drives onListScroll, below it onScrolled does,
        // so the offsets are not calculated twice
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                /**
                 * Called when the scroll X or Y positions of the view change.
                 *
                 * @param v          The view whose scroll X position has changed.
                 * @param scrollX    Current horizontal scroll origin.
                 * @param scrollY    Current vertical scroll origin.
                 * @param oldScrollX Previous horizontal scroll origin.
                 * @param oldScrollY Previous vertical scroll origin.
                 */
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY,
                                           int oldScrollX, int oldScrollY) {
                    if (mFlagListScroll) {
                        onListScroll();
                    }
                }
            });
        }
        mScrollView.addOnScrollListener(new RecyclerView.u_2() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The external state listener is told about every state change before the idle
                // snap logic runs.
                super.onScrollStateChanged(recyclerView, newState);
                if (mOnScrollStateChangedListener != null) {
                    mOnScrollStateChangedListener.onScrollStateChanged(recyclerView, newState);
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Uses the child at index 1, not the first child. When that child is absent,
                    // no snap happens.
                    if (mScrollView.getChildAt(1) != null) {
                        if (mFlagListScroll) {
                            mScrollView.getChildAt(1).getLocationOnScreen(mLocation);
                            // search view cover same area as list's first child, value max equals mListFirstChildInitY
                            if (mLocation[1] < mListFirstChildInitY && mSearchView != null &&
                                    mSearchView.getPaddingStart() != 0 &&
                                    mSearchView.getSearchState() == 0) {
                                // If the list stopped in the upper half of the standard scroll,
                                // the spring target is the distance back toward the resting Y
                                // minus the top padding. If it stopped lower but still above the
                                // title end Y, the target is measured from that end Y instead.
                                // mTempLocationY is reset to 0 so that ReboundListener's deltas
                                // start from zero.
                                if (mLocation[1] > mListFirstChildInitY - mStandardScroll / HALF_DIVISOR) {
                                    mTempLocationY = 0;
                                    mSpring.m(0);
                                    mSpring.o(mLocation[1] - mListFirstChildInitY - mResources.getDimensionPixelOffset(R.dimen.list_to_ex_top_padding));
                                } else if (mLocation[1] > mTitleMarginChangeEndY) {
                                    mTempLocationY = 0;
                                    mSpring.m(0);
                                    mSpring.o(mLocation[1] - mTitleMarginChangeEndY - mResources.getDimensionPixelOffset(R.dimen.list_to_ex_top_padding));
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (mFlagListScroll) {
                        onListScroll();
                    }
                }
            }
        });
    }

    /**
     * Tests the event's raw screen point against the app bar's on-screen rectangle, using its
     * measured size. The location array and rectangle are created on first use and reused
     * afterwards.
     */
    public boolean isBoundary(AppBarLayout abl, MotionEvent event) {
        if (abl == null || event == null) {
            return false;
        }
        if (mSearchBarLocation == null) {
            mSearchBarLocation = new int[2];
            mRectF = new RectF();
        }
        abl.getLocationOnScreen(mSearchBarLocation);
        mRectF.left = mSearchBarLocation[0];
        mRectF.top = mSearchBarLocation[1];
        mRectF.right = mRectF.left + abl.getMeasuredWidth();
        mRectF.bottom = mRectF.top + abl.getMeasuredHeight();
        return mRectF.contains(event.getRawX(), event.getRawY());
    }

    /**
     * While disabled, scrolling no longer changes the header and the idle snap does not run. The
     * values already applied stay as they are.
     */
    public void setScaleEnable(boolean enable) {
        this.mFlagListScroll = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press on the app bar records its Y and passes the down event to the recipient
                // list, so that list sees the start of the gesture it may later receive.
                if (isBoundary(child, ev)) {
                    mPressPositionY = ev.getY();
                    if (mInterceptTouchEventRecipient != null) {
                        mInterceptTouchEventRecipient.onTouchEvent(ev);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Once a drag that is on the app bar moves more than MOVE_SLOP from the press Y,
                // returning true takes the gesture, so onTouchEvent receives the rest of it.
                if (isBoundary(child, ev) && Math.abs(ev.getY() - mPressPositionY) > MOVE_SLOP) {
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                mPressPositionY = 0;
                break;

            case MotionEvent.ACTION_CANCEL:
                mPressPositionY = 0;
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        // Every intercepted event goes on to the recipient list. Returning true keeps the whole
        // stream in this behaviour.
        if (mInterceptTouchEventRecipient != null) {
            mInterceptTouchEventRecipient.onTouchEvent(ev);
        }
        return true;
    }
    /**
     * The list will flashback to original locate when release, should move with finger
     */
    public class ReboundListener extends e_2 {
        /**
         * Private, so the instance created in init is the only one, and it is the one passed to
         * mSpring.a in onStartNestedScroll.
         */
        private ReboundListener() {
        }

        /**
         * ReboundListener stopping locate and mSpring locate are compared consistently
         *
         * @param spring the updated spring
         */
        @Override
        public void onSpringUpdate(f_2 spring) {
            // Scrolls the list by the change in spring.c() since the previous update, tracked in
            // mTempLocationY, so the list moves in steps rather than to absolute positions. When
            // mTempLocationY equals (int) mSpring.e(), mSpring.l() is called instead of scrolling.
            if (mScrollView != null && mTempLocationY != (int) mSpring.e()) {
                mScrollView.scrollBy(0, (int) (spring.c() - mTempLocationY));
            } else {
                mSpring.l();
            }
            mTempLocationY = (int) spring.c();
        }
    }

    /**
     * Gets every scroll-state change of the list, passed on by the listener that setScrollView
     * registers.
     */
    public interface OnScrollStateChangedListener {
        /**
         * Callback method to be invoked when RecyclerView's scroll state changes.
         *
         * @param recyclerView The RecyclerView whose scroll state has changed.
         * @param newState     The updated scroll state. One of {@link RecyclerView#SCROLL_STATE_IDLE},
         *                     {@link RecyclerView#SCROLL_STATE_DRAGGING} or {@link RecyclerView#SCROLL_STATE_SETTLING}.
         */
        void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState);
    }
}
