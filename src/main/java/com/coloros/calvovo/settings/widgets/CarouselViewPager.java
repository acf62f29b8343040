/*
 * A view pager nested in a vertically scrolling list that decides, once per gesture, whether a
 * swipe belongs to the list or to the pager. On the first move after unlocking, it compares scaled
 * vertical and horizontal travel and locks that decision. A vertical gesture returns false without
 * passing the move on; a horizontal one goes to the pager and fires the listener on the first such
 * move. On up or cancel the lock is released at once for vertical gestures, or 300 ms later for
 * horizontal ones. onMeasure makes the pager as tall as its tallest child.
 */
package com.coloros.calvovo.settings.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.coloros.calvovo.utils.DebugLog;
import com.oplus.widget.OplusViewPager;

/**
 * 轮播图ViewPager，用于解决显示轮播图时，与ListView嵌套滑动冲突问题
 */
public class CarouselViewPager extends OplusViewPager {
    public static final String TAG = CarouselViewPager.class.getSimpleName();
    // ViewPager 的滑动事件和 ListView 的滑动事件，锁住300ms，避免锁住时间过长用户却没有操作而交互卡住
    private static final int UNLOCK_EVENT_DELAY = 300;
    // 1像素会丢弃手指挪动坐标，导致判断时滑动方向判断有误，所以放大若干倍，修复判断精度问题
    // 如果x,y滑动方向判断[x,y]积分20,则放大比例 10:1时, => [200,200]，手指实际移动距离 x:6px，y:23px，方向判断为y纵向
    // 如果x,y滑动方向判断[x,y]积分20,则放大比例 1:1时, => [20,20]， 手指实际移动距离 x:6px，y:23px，方向判断为左右
    private static final float RATIO_1 = 100;
    // 放大之后，方向判断差距的积分
    private static final float RATIO_2 = 5f;

    private Handler mHandler;

    /** 是否记载过轮播内容，不管轮播图是否需要呈现，都只轮播一次 */
    private boolean mIsCarouselPlayed ;
    private ViewGroup mParent;
    private boolean mIsEventLock ;
    private boolean mCanListViewScroll ;
    private float mLastMotionX;
    private float mLastMotionY;
    private OnViewChangedListener mViewChangedListener;

    public CarouselViewPager(Context context) {
        super(context);
        mIsCarouselPlayed = true;
        mIsEventLock = false;
        mCanListViewScroll = true;
        init(context);
    }

    public CarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIsCarouselPlayed = true;
        mIsEventLock = false;
        mCanListViewScroll = true;
        init(context);
    }

    private void init(Context context) {
        DebugLog.d(TAG,"init");
        // Bound to the main looper so the delayed unlock runs on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    private void unlockEvent() {
        mIsEventLock = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // result is never set to false, so super receives every event except moves that return
        // early.
        boolean result = true;
        boolean isListViewScroll;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Coordinates are scaled by RATIO_1 so they can be compared with the scaled move
                // positions.
                mLastMotionX = (event.getX() * RATIO_1);
                mLastMotionY = (event.getY() * RATIO_1);
                // mCanListViewScroll still holds the previous gesture's decision (true at first),
                // so the nested parent is allowed or forbidden to intercept based on that
                // decision.
                if (mCanListViewScroll) {
                    if (mParent != null) {
                        mParent.requestDisallowInterceptTouchEvent(false);
                    }
                } else {
                    if (mParent != null) {
                        mParent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE: // 或者XY方向[x,y], y/x > 5/1
                float moveX = (event.getX() * RATIO_1);
                float moveY = (event.getY() * RATIO_1);

                if (!mIsEventLock) {
                    // For example, moving 6 px right and 23 px down gives 2300 > 600 × 5 = 3000,
                    // which is false, so the pager takes the gesture; moving 4 px and 23 px gives
                    // 2300 > 2000, so the list takes it.
                    isListViewScroll = (Math.abs(moveY - mLastMotionY) > Math.abs(moveX - mLastMotionX) * RATIO_2);
                    mCanListViewScroll = isListViewScroll;
                    // Once locked, later moves and any new gesture that starts before the unlock
                    // reuse this decision.
                    mIsEventLock = true;
                }

                if (mCanListViewScroll) {
                    // Returning here skips super, so the pager never sees moves of a gesture
                    // assigned to the list.
                    return false;
                }

                // mIsCarouselPlayed starts true and is only ever cleared, so the listener fires at
                // most once per instance.
                if (mIsCarouselPlayed && mViewChangedListener != null) {
                    mViewChangedListener.onViewMoved();
                    mIsCarouselPlayed = false;
                }
                break;
            default:
                // 抬起或取消时解锁，横向滑动时延迟解锁
                mHandler.removeCallbacksAndMessages(null);
                if (mCanListViewScroll) {
                    unlockEvent();
                } else {
                    mHandler.postDelayed(this::unlockEvent, UNLOCK_EVENT_DELAY);
                }
                break;
        }

        if (result) {
            result = super.dispatchTouchEvent(event);
        }
        return result;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureHeight = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            // Measuring each child with an unspecified height lets it report its natural height,
            // whatever the pager's height spec.
            view.measure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (view.getMeasuredHeight() > measureHeight) {
                measureHeight = view.getMeasuredHeight();
            }
        }
        // If every child measures zero high, the size from super.onMeasure is kept.
        if (measureHeight > 0) {
            setMeasuredDimension(getMeasuredWidth(), measureHeight);
        }
    }


    /**
     * 设置 ListView
     *
     * @param parent ListView
     */
    public void setNestedParent(ViewGroup parent) {
        mParent = parent;
    }

    /**
     * 设置监听器
     *
     * @param viewChangedListener OnViewChangedListener
     */
    public void setViewChangedListener(OnViewChangedListener viewChangedListener) {
        mViewChangedListener = viewChangedListener;
    }

    /**
     * 监听器
     */
    public interface OnViewChangedListener {
        /**
         * 轮播图移动了，只会走一次
         */
        void onViewMoved();
    }
}
