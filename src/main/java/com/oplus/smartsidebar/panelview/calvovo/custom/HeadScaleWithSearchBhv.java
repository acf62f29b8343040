package com.oplus.smartsidebar.panelview.calvovo.custom;

import com.oplus.smartsidebar.panelview.calvovo.utils.DeviceStateHelper;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.App;
import com.coloros.smartsidebar.R;
import com.garberex.appcompat.searchview.COUISearchViewAnimate;
import com.google.android.material.appbar.AppBarLayout;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.oplus.smartsidebar.utils.AttrColorUtil;
import com.oplus.smartsidebar.utils.ActivityHelper;

/**
 * This behavior for scale search box when scroll list.
 */

public class HeadScaleWithSearchBhv extends CoordinatorLayout.Behavior<AppBarLayout> {

    private static final String TAG = "HeadScaleWithSearchBhv";

    private static final float SEARCH_TEXT_ICON_ALPHA = 0.3f;

    private static final int SEARCH_VIEW_BG_INIT_ALPHA = 0x26; // alpha 38/255 ,15%  background color
    private static final int SEARCH_VIEW_BG_CHANGE_ALPHA = 0x33; // alpha 51/255 ,20%  background color

    private static final int SEARCHVIEW_MIN_HEIGHT = 1;

    private static final int CONSTANT_255 = 255;
    /**
     * Vertical move threshold in pixels before a touch on the app bar is intercepted.
     */
    private static final int CONSTANT_5 = 5;
    private static final int CONSTANT_2 = 2;

    /**
     * mLocation is used to record the screen position of the list's second child
     **/
    private int[] mLocation = new int[2];

    /**
     * <p>mListFirstChildInitY and mListFirstChildEndY</p><br>
     *     These two variables represent the position of the first element in the scroll list.<br>
     *     They are used to change the searchview height and paddingRL .<br>
     *     And to change the ToolBar title alpha, too.<br>
     *     ListFirst, ListFirstChild mean the first element in the scroll list.<br>
     */
    private int mListFirstChildInitY;
    private int mListFirstChildEndY = 0;

    /**
     * mSearchHeightChangeEndY is the position below which the search bar height no longer changes.
     */
    private int mSearchHeightChangeEndY = 0;
    /**
     * mSearchChangeOffset is the scroll range over which the search bar height changes,
     * mListFirstChildInitY minus mSearchHeightChangeEndY.
     */
    private int mSearchChangeOffset;

    /**
     * mSearchHeightChangeOffset, mSearchAlphaChangeOffset description:<br>
     * mSearchHeightChangeOffset: Scroll range of zooming in top search box<br>
     * mSearchAlphaChangeOffset: Scroll range of changing searchviewText and icon alpha<br>
     */
    private int mSearchHeightChangeOffset;
    private int mSearchAlphaChangeOffset;

    /**
     * mSearchPaddingChangeOffset is the scroll range of the padding change, mSearchPaddingRLStartChangeY -
     * mSearchPaddingRLEndChangeY
     */
    private int mSearchPaddingChangeOffset;
    private int mSearchPaddingRLStartChangeY;
    private int mSearchPaddingRLEndChangeY;
    /** Initial start and end padding of the search view */
    public int mSearchViewInitPaddingRL;

    /** the searchbar's height */
    private int mSearchViewInitHeight;

    /**mSearchViewMinHeight is calculated in init(), whose value is 1dp in pixels*/
    private int mSearchViewMinHeight;

    /**
     * This is a plain pixel count with no density scaling, used in adapterLocation.
     */
    private int mStandardLength = 40;
    private int mStandardScroll;

    /**
     * mToolbarTitleAlphaChangeInitY, mToolbarTitleAlphaChangeOffset:<br>
     * mToolbarTitleAlphaChangeInitY means mListFirstChildEndY plus toolbar_title_alpha_range_max_count_height<br>
     * mToolbarTitleAlphaChangeOffset means  mSearchPaddingRLEndChangeY minus mTitleMarginChangeEndY<br>
     */
    private int mToolbarTitleAlphaChangeInitY;
    private int mToolbarTitleAlphaChangeOffset;

    /**
     * <p>variables:TitleMarginChangeOffset</p><br>
     * mTitleMarginChangeOffset is used for calculating the show range of title layout's Margin's changing range.
     * mTitleMarginChangeOffset means mTitleMarginChangeInitY minus mTitleMarginChangeEndY
     * mTitleMarginChangeInitY = mListFirstChildInitY minus mStandardScroll/2<br>
     * mTitleMarginChangeEndY = mListFirstChildInitY minus mStandardScroll<br>
     */
    private int mTitleMarginChangeInitY;
    private int mTitleMarginChangeEndY;
    private int mTitleMarginChangeOffset;

    private int mSearchAlphaChangeEndY;

    private float mPressPositionY = 0;

    private int mCurrentOffset;

    private int mTopPadding = 0;

    private COUIRecyclerView mScrollView;

    private View mChild;

    private int[] mSearchBarLocation;
    private RectF mRectF;

    /** Rebound-style spring: the list scrolls by the change of this value. */
    private final FloatValueHolder mSpringValue = new FloatValueHolder(0f);

    private final SpringAnimation mSpring = new SpringAnimation(mSpringValue).setSpring(
            new SpringForce().setStiffness(SpringForce.STIFFNESS_LOW)
                    .setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY));

    private float mSpringEndValue;

    private int mTempLocationY;

    private ReboundListener mReboundListener;

    private COUISearchViewAnimate mSearchView;
    private TextView mSearchViewText;
    private ImageView mSearchViewIcon;
    private int mSearchHintTextColor;

    private Drawable mSearchViewBackGround;

    private float mSearchHeightRange;
    private float mSearchAlphaRange;
    private float mSearchPaddingRange;

    public COUIRecyclerView mInterceptTouchEventRecipient;

    private float mToolBarTitleRange;

    private Resources mResources;
    private Context mContext;

    private AppBarLayout mAppBarLayout;

    private boolean mFlagListScroll = true;

    public HeadScaleWithSearchBhv() {

    }

    public HeadScaleWithSearchBhv(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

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
        mTopPadding = mResources.getDimensionPixelOffset(R.dimen.list_to_ex_top_padding);
        mSearchHintTextColor = AttrColorUtil.getAttrColor(mContext, R.attr.couiColorHintNeutral);
        // This truncates to whole pixels. At density 3 it is 3 px, and at density 0.75 it is 0.
        mSearchViewMinHeight = (int) (SEARCHVIEW_MIN_HEIGHT * mResources.getDisplayMetrics().density);

        mReboundListener = new ReboundListener();
    }

    /**
     * Scroll view scroll listener
     * Only calculates the scroll offset when mScrollView and mSearchView exist and mSearchView is in state 0.
     */
    private void onListScroll() {
        mChild = null;
        // Only search state 0 is animated. In other states, the padding, alpha and height are left
        // as they are.
        if (mScrollView == null || mSearchView == null || mSearchView.getSearchState() != 0) {
            return;
        }
        if (mSearchViewInitHeight == 0 && mSearchView.getHeight() > mSearchViewMinHeight) {
            mSearchViewInitHeight = mSearchView.getHeight();
        }
        if (mScrollView != null && mScrollView.getChildCount() > 0) {
            for (int i = 0; i < mScrollView.getChildCount(); i++) {
                if (mScrollView.getChildAt(i).getVisibility() == View.VISIBLE) {
                    mChild = mScrollView.getChildAt(i);
                    break;
                }
            }
        }
        // Without a visible child, the scroll view's own position is used.
        if (mChild == null) {
            mChild = mScrollView;
        }
        // childY means the distance between mChild and top of Screen
        int[] location = new int[2];
        mChild.getLocationOnScreen(location);
        int childY = adapterLocation(location[1]);
        calculateOffSet(childY);
        // Below the start Y the padding is restored to its initial value.
        if (childY > mSearchPaddingRLStartChangeY) {
            mSearchPaddingRange = 0.0F;
            mSearchView.setPaddingRelative(mSearchViewInitPaddingRL, mSearchView.getPaddingTop(),
                    mSearchViewInitPaddingRL, mSearchView.getPaddingBottom());
        } else {
            // mCurrentOffset here is the title margin offset from calculateOffSet, not the search
            // offset. With mStandardScroll 100 it runs 0 to 50. The min caps the range at 1 once
            // the offset reaches the padding change span.
            mSearchPaddingRange = (float) Math.min(mCurrentOffset, mSearchPaddingChangeOffset)
                    / mSearchPaddingChangeOffset;
            mSearchView.setPaddingRelative(
                    (int) (mSearchViewInitPaddingRL * (1.0F - mSearchPaddingRange)),
                    mSearchView.getPaddingTop(),
                    (int) (mSearchViewInitPaddingRL * (1.0F - mSearchPaddingRange)),
                    mSearchView.getPaddingBottom());
        }
        if (childY > mToolbarTitleAlphaChangeInitY) {
            mToolBarTitleRange = 0.0F;
        } else {
            // This subtracts the toolbar_title_alpha_range_max_count_height dimension, so the
            // title range is measured from mToolbarTitleAlphaChangeInitY. It must run after the
            // padding step, which needs the unreduced offset.
            mCurrentOffset = mCurrentOffset - (mToolbarTitleAlphaChangeInitY - mListFirstChildEndY);
            mToolBarTitleRange = (float) mCurrentOffset / mToolbarTitleAlphaChangeOffset;
            mToolBarTitleRange = Math.min(mToolBarTitleRange, 1.0F);
        }
        changeSearchHeight();
    }

    private void calculateOffSet(int childY) {
        //calculate the search bar scroll offset
        int searchOffset;
        int titleMarginOffset;
        if (childY < mSearchHeightChangeEndY) {
            searchOffset = mSearchChangeOffset;
        } else {
            // If the list is scrolled to the top, that offset value should be 0.
            searchOffset = childY > mListFirstChildInitY ? 0 : (mListFirstChildInitY - childY);
        }
        //current offset
        mCurrentOffset = Math.abs(searchOffset);
        //mSearchViewInitHeight to mSearchViewMinHeight
        if (childY < mSearchHeightChangeEndY) {
            mSearchHeightRange = 1.0F;
        } else {
            // Worked example: mListFirstChildInitY 200, mStandardScroll 100 and
            // mSearchHeightChangeOffset 40 give an end Y of 140 and a span of 60. childY 170 gives
            // offset 30, so the range is 0.5.
            mSearchHeightRange = (float) mCurrentOffset / mSearchChangeOffset;
        }
        //bg alpha change
        changeHintTextViewBackground();
        /*
         * calculate mSearchView text and icon alpha range
         *  0 change to 1*/
        if (childY < mSearchAlphaChangeEndY) {
            mSearchAlphaRange = 1.0F;
        } else {
            mSearchAlphaRange = (float) mCurrentOffset / mSearchAlphaChangeOffset;
        }
        changeSearchTextIcon();
        //calculate the big TextView margin Bottom offset

        if (childY < mTitleMarginChangeEndY) {
            titleMarginOffset = mTitleMarginChangeOffset;
        } else {
            titleMarginOffset = childY > mTitleMarginChangeInitY ? 0 : (mTitleMarginChangeInitY - childY);
        }
        //big text margin bottom offset
        mCurrentOffset = Math.abs(titleMarginOffset);
    }

    private void setScrollView() {
        // From API level M this listener drives onListScroll. Below M, onScrolled does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When android version is 6.0 or later, can use OnScrollChangeListener to calculate list scrolling.
            mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (mFlagListScroll) {
                        onListScroll();
                    }
                }
            });
        }
        mScrollView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, this snaps the list to one of two rest points. The list's
                // second child (index 1) is measured, and only while the padding is not fully
                // collapsed and the search view is in state 0.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mScrollView.getChildAt(1) != null && mFlagListScroll) {
                    mScrollView.getChildAt(1).getLocationOnScreen(mLocation);
                    int childY = adapterLocation(mLocation[1]);
                    /* childY is the adapted top of the list's second child.*/
                    if (childY < mListFirstChildInitY && mSearchView != null
                            && mSearchView.getPaddingStart() != 0 && mSearchView.getSearchState() == 0) {
                        // The upper half of the standard scroll springs back toward the expanded
                        // position. Example: mListFirstChildInitY 200, mStandardScroll 100,
                        // mTopPadding 10 and childY 180 give an end value of -30.
                        if (childY >= mListFirstChildInitY - mStandardScroll / CONSTANT_2) {
                            //top up animation
                            mTempLocationY = 0;
                            startSpring(childY - mListFirstChildInitY - mTopPadding);
                        } else if (childY > mTitleMarginChangeEndY) {
                            // top down animation
                            mTempLocationY = 0;
                            startSpring(childY - mTitleMarginChangeEndY - mTopPadding);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && mFlagListScroll) {
                    onListScroll();
                }
            }
        });
    }

    private void changeSearchHeight() {
        LinearLayout searchView = this.mSearchView;
        if (searchView != null) {
            // The search view must be a direct child of the AppBarLayout for this cast to hold.
            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) searchView.getLayoutParams();
            // Linear interpolation from the initial height down to the 1dp minimum. Example:
            // initial 120 px, minimum 3 px, range 0.5 gives 3 + 117 * 0.5 = 61.
            layoutParams.height = (int) (mSearchViewMinHeight + (mSearchViewInitHeight - mSearchViewMinHeight) * (1 - mSearchHeightRange));
            // The new params are applied in a posted task on the UI thread, after the current
            // scroll callback returns.
            mSearchView.post(() -> {
                mSearchView.setLayoutParams(layoutParams);
                mSearchView.getParent().requestLayout();
            });
        }
    }

    private void changeSearchTextIcon() {
        // The hint RGB is kept and only alpha fades. At range 0, 0.3 * 255 gives 76; at range 1 it
        // is 0.
        mSearchViewText.setTextColor(Color.argb((int) ((1 - mSearchAlphaRange) * SEARCH_TEXT_ICON_ALPHA * CONSTANT_255),
                Color.red(mSearchHintTextColor), Color.green(mSearchHintTextColor), Color.blue(mSearchHintTextColor)));
        mSearchViewIcon.setAlpha(1 - mSearchAlphaRange);
    }

    private void changeHintTextViewBackground() {
        if (mContext != null && ActivityHelper.isNightMode(mContext) && mSearchViewBackGround instanceof GradientDrawable) {
            ((GradientDrawable) mSearchViewBackGround).setColor(Color.argb((int) (SEARCH_VIEW_BG_INIT_ALPHA + (SEARCH_VIEW_BG_CHANGE_ALPHA - SEARCH_VIEW_BG_INIT_ALPHA) * mSearchHeightRange),
                    CONSTANT_255, CONSTANT_255, CONSTANT_255));
        }
    }

    /**
     * <p>Adapts a raw screen location on fold, pad or split window devices</p><br>
     * When searchbtn is scrolling relative to recyclerview in Pad,
     * the original location will change with scroll offset when touch.
     * On other devices the original location is used unchanged.<br>
     *
     * @param rawLocation raw screen location, mLocation[1]
     * @return padLocation Pad situation location
     */
    private int adapterLocation(int rawLocation) {
        int padLocation = rawLocation;
        //   When searchbtn is scrolling relative to recyclerview in Pad,
        if (DeviceStateHelper.Companion.isFold() || DeviceStateHelper.Companion.checkIsPad()
                || DeviceStateHelper.Companion.isSplitWindow(false)) {
            int[] padLocationPoint = new int[2];
            mScrollView.getLocationOnScreen(padLocationPoint);
            if (padLocationPoint[1] + mStandardLength > mStandardScroll) {
                // The scroll view's screen top is removed so childY stays relative to the list.
                // Example: list top 300, mStandardLength 40, mStandardScroll 100, mTopPadding 10
                // and raw 500 give 500 - 300 - 40 + 100 + 10 = 270.
                padLocation = rawLocation - padLocationPoint[1] - mStandardLength + mStandardScroll + mTopPadding;
            }
        }
        return padLocation;
    }

    /**
     * Use this method to determine whether an TouchEvent is on the AppBarLayout.<br>
     * If So, return true;Else, return false.<br>
     *
     * @param appBarLayout    an Object contains AppBarLayout,as well as mSearchView
     * @param ev              an TouchEvent to determine.
     * @return       {boolean} if TouchEvent is on the AppBarLayout, then it is true.
     */
    public boolean isBoundary(AppBarLayout appBarLayout, MotionEvent ev) {
        if (appBarLayout == null || ev == null) {
            return false;
        }
        if (mSearchBarLocation == null) {
            mSearchBarLocation = new int[2];
            mRectF = new RectF();
        }
        // Screen coordinates are compared with the event's raw coordinates using the measured
        // size. The array and rect are allocated once and reused.
        appBarLayout.getLocationOnScreen(mSearchBarLocation);
        mRectF.left = mSearchBarLocation[0];
        mRectF.top = mSearchBarLocation[1];
        mRectF.right = mRectF.left + appBarLayout.getMeasuredWidth();
        mRectF.bottom = mRectF.top + appBarLayout.getMeasuredHeight();
        return mRectF.contains(ev.getRawX(), ev.getRawY());
    }

    public void setScaleEnable(boolean enable) {
        mFlagListScroll = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isBoundary(child, ev)) {
                    mPressPositionY = ev.getY();
                    // The DOWN event is forwarded so the recipient sees the start of a gesture
                    // that began on the app bar. mInterceptTouchEventRecipient must be set before
                    // a DOWN lands there, because it is not null-checked here.
                    mInterceptTouchEventRecipient.onTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isBoundary(child, ev)) {
                    // The touch is intercepted only after more than 5 px of vertical travel. After
                    // that, onTouchEvent forwards the rest of the gesture.
                    if (Math.abs(ev.getY() - mPressPositionY) > CONSTANT_5) {
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mPressPositionY = 0;
                break;
            case MotionEvent.ACTION_UP:
                mPressPositionY = 0;
                break;
            default:
        }
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        if (coordinatorLayout == null || child == null || directTargetChild == null || target == null) {
            return false;
        }
        // Setup runs only while mListFirstChildInitY <= 0. Below it becomes the app bar's measured
        // height plus mTopPadding, so once that sum is positive this block does not run again. The
        // height test requires the list to fill at least everything below the app bar.
        if (((nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0) && coordinatorLayout.getHeight() - directTargetChild.getHeight() <= child.getHeight() && mListFirstChildInitY <= 0) {
            mContext = coordinatorLayout.getContext();
            mAppBarLayout = child;
            mSearchView = (COUISearchViewAnimate) mAppBarLayout.findViewById(R.id.search_view);
            int paddingRL = mSearchView.getPaddingStart();
            // A zero start padding is not recorded, so an earlier non-zero value is kept as the
            // initial padding.
            if (paddingRL != 0) {
                mSearchViewInitPaddingRL = paddingRL;
            }
            int height = mSearchView.getHeight();
            // A height above the 1dp minimum is taken as the initial height. Heights at or below
            // the minimum, such as 0 before layout, keep the earlier value.
            if (height > mSearchViewMinHeight) {
                mSearchViewInitHeight = height;
            }
            mSearchViewText = (TextView) mSearchView.findViewById(R.id.animated_hint);
            mSearchViewBackGround = mSearchViewText.getBackground();
            mSearchViewIcon = (ImageView) mSearchView.findViewById(R.id.animated_search_icon);
            // The nested scroll target must be a COUIRecyclerView, and search_view must be a
            // COUISearchViewAnimate.
            mScrollView = (COUIRecyclerView) target;
            // AppBarLayout's first child initPosition
            mListFirstChildInitY = mAppBarLayout.getMeasuredHeight() + mTopPadding;
            mListFirstChildEndY = mListFirstChildInitY - mStandardScroll;
            // paddingRL start to change when scroll up
            mSearchPaddingRLStartChangeY = mListFirstChildInitY - mStandardScroll / CONSTANT_2;
            // paddingRL stop to change when scroll up
            mSearchPaddingRLEndChangeY = mListFirstChildInitY - mResources.getDimensionPixelOffset(R.dimen.search_width_range_min_count_height);
            mSearchPaddingChangeOffset = mSearchPaddingRLStartChangeY - mSearchPaddingRLEndChangeY;
            // title margin bottom start to change when scroll up
            mTitleMarginChangeInitY = mListFirstChildInitY - mStandardScroll / 2;
            // title margin bottom start to end when scroll up
            mTitleMarginChangeEndY = mListFirstChildInitY - mResources.getDimensionPixelOffset(R.dimen.standard_scroll_height);
            // search bar alpha stops changing when scroll up
            mSearchAlphaChangeEndY = mListFirstChildInitY - mSearchAlphaChangeOffset;
            // title margin change offset
            mTitleMarginChangeOffset = mTitleMarginChangeInitY - mTitleMarginChangeEndY;
            // Toolbar title alpha start to change when scroll up
            mToolbarTitleAlphaChangeInitY = mListFirstChildEndY + mResources.getDimensionPixelOffset(R.dimen.toolbar_title_alpha_range_max_count_height);
            mToolbarTitleAlphaChangeOffset = mSearchPaddingRLEndChangeY - mTitleMarginChangeEndY;
            // Searchbar height stops changing when scroll up
            mSearchHeightChangeEndY = mListFirstChildEndY + mSearchHeightChangeOffset;
            mSearchChangeOffset = mListFirstChildInitY - mSearchHeightChangeEndY;
            mSpring.removeUpdateListener(mReboundListener);
            mSpring.addUpdateListener(mReboundListener);
            setScrollView();
            // This always returns false. The behavior uses the callback only to capture views and
            // geometry and never joins the nested scroll.
            return false;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        if (mInterceptTouchEventRecipient != null) {
            mInterceptTouchEventRecipient.onTouchEvent(ev);
        }
        // This always consumes the events, whether or not a recipient is set.
        return true;
    }

    private void startSpring(float endValue) {
        mSpring.cancel();
        mSpringValue.setValue(0f);
        mSpringEndValue = endValue;
        mSpring.setStartValue(0f);
        mSpring.animateToFinalPosition(endValue);
    }

    public class ReboundListener implements DynamicAnimation.OnAnimationUpdateListener {

        private ReboundListener() {

        }

        @Override
        public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
            // The list scrolls by the change since the last update. Once the truncated current
            // value equals the truncated end value, the spring is forced to rest.
            if (mScrollView != null && mTempLocationY != (int) mSpringEndValue) {
                mScrollView.scrollBy(0, (int) (value - mTempLocationY));
            } else {
                mSpring.cancel();
            }
            mTempLocationY = (int) value;
        }
    }

    /**
     * Callback interface invoked when the scroll state is changed.
     */
    public interface OnScrollStateChangedListener {
        /**
         * When the scroll state changes this method is called on scroll listeners.
         *
         * @param view        The view, whose scroll state is changed.
         * @param scrollState The new scroll state.
         *                    SCROLL_STATE_IDLE: the view is not scrolling
         *                    SCROLL_STATE_DRAGGING: the view is scrolling and the user is dragging
         *                    during the scrolling.
         *                    SCROLL_STATE_SETTLING: the view is scrolling and the animation is still
         *                    running.
         */
        void onScrollStateChanged(RecyclerView view, int scrollState);
    }
}
