/*
 * A panel fragment that lists icon-pack apps as tabs of a ViewPager2, one page per app, loads each
 * pack's icon entries and drawables off the main thread, and hands the chosen drawable back to a
 * listener. The app list comes from the arguments or, if they hold none, from
 * IconPackLoader.getIconPackApps on a worker, which then signals mIconPackParseHandler.
 * initIconPackItems fills the static sCurrentPageItems (index = page) under mLock, and
 * initPackNames builds the pager. Selecting a page starts a FetchIconListTask for that page's
 * items, or waits on mLock in waitAndFetchIcon until parsing ends. Results come back through
 * mOnFetchIcons and reach the adapter after a delay, while load-more restarts the fetch from a
 * per-page start position.
 */
package com.oplus.uxicon.ui.ui;

import com.coloros.smartsidebar.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import iconpack.IconPack.ComponentKey;
import iconpack.IconPackLoader;

import com.garberex.appcompat.panel.COUIPanelFragment;
import com.garberex.appcompat.panel.d_2;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;


public class UxChangeIconPanelFragment extends COUIPanelFragment {

    /**
     * Keys under which newInstance stores the arguments and onViewCreated reads them back.
     */
    private static final String BUNDLE_KEY_APP_INFO = "key_app_info";
    private static final String BUNDLE_KEY_PACKAGE_NAME = "key_package_name";
    private static final String BUNDLE_KEY_APP_NAME = "key_app_name";
    private static final String BUNDLE_KEY_COMPONENT_NAME = "key_component_name";
    private static final String BUNDLE_KEY_USERID = "key_user_id";

    /**
     * Message codes: each PARSER pair and each INIT_ITEMS pair is handled the same way by its
     * handler, so the two codes in a pair behave alike.
     */
    private static final int MSG_PARSER_DONE = 999;
    private static final int MSG_PARSER_DONE_AND_FETCH_ICONS = 111;
    private static final int MSG_INIT_ITEMS = 222;
    private static final int MSG_INIT_ITEMS_AND_FETCH_ICONS = 333;
    /**
     * Pages ViewPager2 keeps alive beside the visible one; also used as the initial capacity of
     * the per-page lists.
     */
    private static final int OFF_SCREEN_LIMIT = 3;
    /**
     * Delay in milliseconds between a fetch finishing and its drawables being applied to the
     * adapter.
     */
    private static final int REFRESH_DELAY_TIME = 500;
    /**
     * With a zero duration the animator goes straight to the end height, and its end listener
     * still runs.
     */
    private static final int PANEL_ANIM_DURATION = 0;
    private static final String TAG = "UxChangeIconPanelFragment";

    /**
     * Monitor shared by initIconPackItems, which holds it while filling sCurrentPageItems, and
     * waitAndFetchIcon, which waits on it while mRunning is true.
     */
    private final Object mLock = new Object();
    private View mPanelView;
    private ViewPager2 mViewPager2;
    private IconPackPagerAdapter mAdapter;
    private FetchIconListTask mFetchIconListTask;
    private OnChoosePanelHideListener mOnChoosePanelHideListener;
    private String mOriginAppName;
    private String mOriginPackageName;
    /**
     * Built with Handler(Callback), so it runs on the looper of the thread that constructs the
     * fragment; its messages come from the waitAndFetchIcon worker.
     */
    private final Handler mIconPackItemsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_INIT_ITEMS:
                case MSG_INIT_ITEMS_AND_FETCH_ICONS: {
                    if (sCurrentPageItems != null) {
                        mIconPackSize = sCurrentPageItems.size();
                        // arg1 carries the page that was requested; if the user has since moved to
                        // another page, or that page had no parsed items (obj null), no fetch is
                        // started.
                        if (msg.what == MSG_INIT_ITEMS_AND_FETCH_ICONS && msg.obj != null && msg.arg1 == mCurrentPage) {
                            // waitAndFetchIcon reads the page's items under mLock and sends them
                            // with the page. They are used only while that page is still current.
                            mFetchIconListTask = new FetchIconListTask(getContext(), getIconPackageName(), mOnFetchIcons, (ArrayList<ComponentKey>) msg.obj, mCurrentPage);
                            // Start position 0 fetches the page from its first entry; the
                            // load-more path passes a stored position instead.
                            mFetchIconListTask.execute(0);
                        }
                    }
                    return true;
                }
            }
            return false;
        }
    });

    /**
     * Receives MSG_PARSER_DONE from initAppInfoList's worker, so parsing and pager construction
     * start on the handler's thread once the app list exists.
     */
    private final Handler mIconPackParseHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_PARSER_DONE:
                case MSG_PARSER_DONE_AND_FETCH_ICONS: {
                    // initIconPackItems only queues the parse, so initPackNames may build the
                    // pager before any items exist; the first onPageSelected then falls through to
                    // waitAndFetchIcon.
                    initIconPackItems();
                    initPackNames();
                    return true;
                }
            }
            return false;
        }
    });

    /**
     * True while a parse is filling sCurrentPageItems; a second parse request during that time is
     * dropped, and waitAndFetchIcon blocks until it is cleared.
     */
    private boolean mRunning = false;
    /**
     * Written by the initAppInfoList worker and read on the main thread, so a copy-on-write list
     * is used.
     */
    private CopyOnWriteArrayList<ApplicationInfo> mAppInfoList = new CopyOnWriteArrayList<>();
    private ArrayList<String> mPackNameList = new ArrayList<>();
    /**
     * Drawables supplied through setPreloadDrawables; shown for page 0 on the first selection
     * without starting a fetch.
     */
    private Map<ComponentKey, Drawable> mIconPackCache = new HashMap<>();

    private List<Map<ComponentKey, Drawable>> mFetchedIcons = new ArrayList<>(OFF_SCREEN_LIMIT);
    /**
     * Static, so it is shared by every instance of the fragment; entry i holds the parsed entries
     * of the app at mAppInfoList index i.
     */
    private static List<ArrayList<ComponentKey>> sCurrentPageItems = new ArrayList<>(OFF_SCREEN_LIMIT);
    private String mOriginComponentName = "";
    private int mCurrentPackageUserId = 0;
    /**
     * MIN_VALUE means no page has been selected yet; onShow resets to it, and getIconPackageName
     * and the load-more paths then fall back to page 0.
     */
    private int mCurrentPage = Integer.MIN_VALUE;
    private int mIconPackSize = Integer.MIN_VALUE;
    /**
     * Maps a page index to the adapter position where that page's last load-more began;
     * initLoadStartPosition seeds 0 for every page.
     */
    private Map<Integer, Integer> mPageLoadStartPosition = new HashMap<>();
    private IconPackPagerAdapter.LoadMoreListener mOnLoadMoreListener = new IconPackPagerAdapter.LoadMoreListener() {
        @Override
        public void onLoadMore(int postion) {
            // Remembers where loading resumed for this page; onFetchComplete reads the same entry
            // when the fetch returns.
            mPageLoadStartPosition.put(mCurrentPage, postion);
            Log.d(TAG, "doLoadMore mRefreshStartPosition : " + postion + " page: " + mCurrentPage);
            // The footer and inserted items are set up only when the refresh layout reports
            // isCanLoadMore false; insertion starts one past the stored position, e.g. a stored 19
            // inserts at 20.
            if (mAdapter.swipeRefreshLayout != null && !mAdapter.swipeRefreshLayout.isCanLoadMore()) {
                mAdapter.swipeRefreshLayout.loadMore();
                mAdapter.swipeRefreshLayout.setFooterVisibility(View.VISIBLE);
                if (mPageLoadStartPosition != null && mPageLoadStartPosition.get(0) != null) {
                    if (mCurrentPage == Integer.MIN_VALUE) {
                        mAdapter.insertLoadedItems(mPageLoadStartPosition.get(0) + 1, 0);
                    } else {
                        mAdapter.insertLoadedItems(mPageLoadStartPosition.get(mCurrentPage) + 1, mCurrentPage);
                    }
                } else {
                    mAdapter.insertLoadedItems(0,0);
                }
            }
            if (sCurrentPageItems == null) {
                return;
            }
            // Cancelling the running task keeps a single fetch in flight, so an older page's
            // results do not race the new ones.
            if (mFetchIconListTask != null) {
                mFetchIconListTask.cancel(true);
            }
            if (mCurrentPage != Integer.MIN_VALUE) {
                mFetchIconListTask = new FetchIconListTask(getContext(), getIconPackageName(), mOnFetchIcons, sCurrentPageItems.get(mCurrentPage), mCurrentPage);
            } else {
                mFetchIconListTask = new FetchIconListTask(getContext(), getIconPackageName(), mOnFetchIcons, sCurrentPageItems.get(0), 0);
            }
            // The fetch resumes from the position just recorded for this page rather than from 0.
            mFetchIconListTask.execute(mPageLoadStartPosition.get(mCurrentPage));
        }
    };

    private FetchIconListTask.FetchIconsCallback mOnFetchIcons = new FetchIconListTask.FetchIconsCallback() {
        @Override
        public void onIconsFetched(Map<ComponentKey, Drawable> drawables, int page) {
            // A null map is ignored; otherwise the result is applied after REFRESH_DELAY_TIME on
            // the panel view, and skipped if the adapter or view has not been built yet.
            if(drawables == null){
                return;
            }
            if (mAdapter != null && mPanelView != null) {
                mPanelView.postDelayed(() -> onFetchComplete(page, drawables), REFRESH_DELAY_TIME);
            }
        }

        // Ends any load-more in progress, then applies the drawables: results for the current page
        // go to that page, results for page 0 always go to page 0, and results for any other page
        // are dropped, e.g. current 2 with result page 1 changes nothing.
        private void onFetchComplete(int page, Map drawables) {
            if (mAdapter.swipeRefreshLayout != null && mAdapter.swipeRefreshLayout.isLoadingMore()) {
                mAdapter.swipeRefreshLayout.finishLoadMore();
                Log.e(TAG, "finishLoadMore mPageLoadStartPosition: "+mPageLoadStartPosition.size() + " mCurrentPage: " + mCurrentPage);
                if (mPageLoadStartPosition != null ) {
                    if (mCurrentPage == Integer.MIN_VALUE && mPageLoadStartPosition.size() > 0) {
                        mAdapter.insertFetchedItems(mPageLoadStartPosition.get(0) + 1, 0);
                    } else if(mPageLoadStartPosition.size() > mCurrentPage) {
                        mAdapter.insertFetchedItems(mPageLoadStartPosition.get(mCurrentPage) + 1, mCurrentPage);
                    }
                }
            }
            Log.e(TAG, "setData after onFetchIcons mCurrentPage: " + mCurrentPage + " index: " + page);
            if (mCurrentPage != Integer.MIN_VALUE && mCurrentPage == page) {
                mAdapter.setIconData(drawables, mCurrentPage);
            } else if (page == 0) {
                mAdapter.setIconData(drawables, 0);
            }
        }
    };

    /**
     * Only onPageSelected does work; the scroll overrides just call through.
     */
    private ViewPager2.OnPageChangeCallback mCallBack = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
        }


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // On the first selection of page 0, preloaded drawables are shown directly and no
            // fetch is started.
            if (mCurrentPage == Integer.MIN_VALUE && position == 0 && mIconPackCache != null && mIconPackCache.size() > 0) {
                mCurrentPage = position;
                mAdapter.setIconData(mIconPackCache, 0);
                return;
            }
            Log.d(TAG, "onPageSelected page: " + position + " mCurrentPage" + mCurrentPage + " sCurrentPageItems; " + sCurrentPageItems.size());
            // Reselecting the page already current does nothing, so its fetch is not restarted.
            if (position != mCurrentPage) {
                if (mFetchIconListTask != null) {
                    mFetchIconListTask.cancel(true);
                }
                mCurrentPage = position;
                // If this page's entries are already parsed, fetch now; otherwise wait for the
                // parse to finish.
                if (sCurrentPageItems.size() > mCurrentPage && sCurrentPageItems.get(mCurrentPage) != null) {
                    mFetchIconListTask = new FetchIconListTask(getContext(), getIconPackageName(), mOnFetchIcons, sCurrentPageItems.get(position), position);
                    mFetchIconListTask.execute(0);
                } else {
                    waitAndFetchIcon(mCurrentPage);
                }
            }
        }
    };

    private void dismissPanel() {
        if (getParentFragment() != null) {
            ((d_2) getParentFragment()).dismiss();
        }
    }

    /**
     * Returns the package of the current page's app, the first app while no page is selected, or
     * an empty string when the list is empty.
     */
    private String getIconPackageName() {
        if (mCurrentPage != Integer.MIN_VALUE) {
            return mAppInfoList.get(mCurrentPage).packageName;
        }
        return (mAppInfoList.size() > 0) ? mAppInfoList.get(0).packageName : "";
    }

    private void initAppInfoList() {
        // A new single-thread executor is created for each call; the list is cleared before
        // refilling, so repeated calls do not duplicate apps.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                mAppInfoList.clear();
                mAppInfoList.addAll(IconPackLoader.getIconPackApps(getContext()));
                mIconPackParseHandler.sendEmptyMessage(MSG_PARSER_DONE);
            }
        });
    }

    private void initIconPackItems() {
        // The context is taken here, on the main thread: the worker goes on parsing after the
        // panel is closed, when getContext() is null. Once closed there is nothing to parse for.
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Parses apps in list order, so index i of sCurrentPageItems always matches page i of the
        // pager.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock) {
                    if (!mRunning) {
                        mRunning = true;
                        sCurrentPageItems.clear();
                        for (int i = 0; i < mAppInfoList.size(); i++) {
                            sCurrentPageItems.add(IconPackLoader.loadIconPackItems(context, mAppInfoList.get(i).packageName));
                        }
                        if(sCurrentPageItems != null){
                            mIconPackSize = sCurrentPageItems.size();
                        }
                        mRunning = false;
                        // notify wakes a single thread blocked in waitAndFetchIcon.
                        mLock.notify();
                    } else {
                        Log.d(TAG, "initIconPackItems return for sRunning is true .");
                    }
                }
            }
        });
    }

    /**
     * Called from onViewCreated, so only the argument list is seeded; when it is null or empty no
     * page gets a start position.
     */
    private void initLoadStartPosition(){
        if(mAppInfoList != null){
            for (int i = 0; i < mAppInfoList.size(); i++) {
                mPageLoadStartPosition.put(i, 0);
            }
        }

    }

    private void initOnBackKeyListener() {
        // Only the key-up of Back runs jumpToEditIconPanel and is consumed; the key-down returns
        // false.
        setDialogOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP){
                        jumpToEditIconPanel(null);
                        return true;
                    }

                }
                return false;
            }
        });
    }

    /**
     * Loads one label per app, in list order, for the tab titles and then builds the pager;
     * without a context it returns before the pager exists.
     */
    private void initPackNames() {
        if (getContext() == null) {
            return;
        }
        for (ApplicationInfo app : mAppInfoList) {
            mPackNameList.add(app.loadLabel(getContext().getPackageManager()).toString());
        }
        initViewPager(mPanelView);

    }

    private void initViewPager(View view) {
        mAdapter = new IconPackPagerAdapter();
        mAdapter.setLoadMoreListener(mOnLoadMoreListener);
        // One page per icon-pack app.
        mAdapter.setItemCount(mAppInfoList.size());
        mViewPager2 = view.findViewById(R.id.icon_view_pager);
        mViewPager2.setOffscreenPageLimit(OFF_SCREEN_LIMIT);
        mViewPager2.setAdapter(mAdapter);
        mAdapter.setItemChooseListener(new IconListAdapter.ItemChooseListener() {
            @Override
            public void onItemChoose(ComponentKey key, Drawable d) {
                Log.d(TAG, "initViewPager onItemChoose... ");
                jumpToEditIconPanel(d);
            }
        });
        mViewPager2.registerOnPageChangeCallback(mCallBack);
        TabLayout pagerTabStrip = view.findViewById(R.id.tab_layout);
        // With a single app the tab strip is hidden, since there is nothing to switch between.
        if (mAppInfoList.size() == 1) {
            pagerTabStrip.setVisibility(View.GONE);
        }
        pagerTabStrip.setSelectedTabIndicatorColor(Color.BLACK);

        // The mediator calls configureTab for each position to label its tab.
        new TabLayoutMediator(pagerTabStrip, mViewPager2, (tab, position) -> configureTab(tab, position)).attach();
    }

    /**
     * A null drawable comes from the back paths; the content is hidden before the animation so it
     * does not show while the panel height changes.
     */
    private void jumpToEditIconPanel(Drawable drawable) {
        d_2 panel = (d_2) getParentFragment();
        if (panel != null) {
            getContentView().setVisibility(View.INVISIBLE);
            startToChangeIconPanelAnim(panel,drawable);
        }
    }

    /**
     * Tabs whose position has no loaded label keep their default view.
     */
    private void configureTab(TabLayout.Tab tab, int position) {
        if (mPackNameList.size() > position) {
            TextView textView = new TextView(tab.view.getContext());
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setText(mPackNameList.get(position));
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tab.view.getContext().getResources().getDimensionPixelSize(R.dimen.tab_text_size));
            tab.setCustomView(textView);
        }
    }

    public static UxChangeIconPanelFragment newInstance(CopyOnWriteArrayList<ApplicationInfo> list, String packageName, String appName, String originComponentName, int userid) {
        UxChangeIconPanelFragment fragment = new UxChangeIconPanelFragment();
        // The list is stored whole in the arguments so the fragment can rebuild its pages from
        // them in onViewCreated.
        Bundle bundle = new Bundle();
        // CopyOnWriteArrayList is Serializable, so the list can travel in the Bundle. Once the
        // Bundle has been through a Parcel (process restore) it comes back as an ArrayList, so
        // onViewCreated copies it.
        bundle.putSerializable(BUNDLE_KEY_APP_INFO, list);
        bundle.putString(BUNDLE_KEY_PACKAGE_NAME, packageName);
        bundle.putString(BUNDLE_KEY_APP_NAME, appName);
        bundle.putString(BUNDLE_KEY_COMPONENT_NAME, originComponentName);
        bundle.putInt(BUNDLE_KEY_USERID, userid);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void startToChangeIconPanelAnim(d_2 panel,Drawable drawable) {
        // Animates from the change-panel height to the edit-panel height, passing each animated
        // value to the parent panel.
        int startHeight = getContext().getResources().getDimensionPixelSize(R.dimen.change_panel_height);
        int endHeight = getContext().getResources().getDimensionPixelSize(R.dimen.edit_panel_height);
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
        animator.setDuration(PANEL_ANIM_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                panel.z((int) valueAnimator.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The listener must be set before a choice is made; it receives the drawable (null
                // when leaving via back) and the app list.
                mOnChoosePanelHideListener.onIconChosen(drawable,mAppInfoList);
                panel.r();
            }
        });
        animator.start();
    }

    /**
     * Returns at once if the page is no longer current; otherwise a worker waits on mLock for any
     * parse, checks the page again, and posts that page's items to mIconPackItemsHandler, which
     * checks it a third time.
     */
    private void waitAndFetchIcon(int page) {
        if (page != mCurrentPage) {
            Log.d(TAG, "waitAndFetchIcon exit for not equal position, position is " + page + " mCurrentPage: " + mCurrentPage);
            return;
        }
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock) {
                    try {
                        // Waiting in a loop re-tests mRunning after each wake-up, so a wake-up
                        // while a parse is still running goes back to waiting.
                        while (mRunning) {
                            mLock.wait();
                        }
                    } catch (InterruptedException e) {
                        // stop waiting; the fetch is still requested below
                    } finally {
                        if (page == mCurrentPage) {
                            // Null when the parse produced fewer pages than this index; the
                            // handler then starts no fetch.
                            ArrayList<ComponentKey> items = sCurrentPageItems.size() > page ? sCurrentPageItems.get(page) : null;
                            mIconPackItemsHandler.obtainMessage(MSG_INIT_ITEMS_AND_FETCH_ICONS, page, 0, items).sendToTarget();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // Hide superfluous panel elements
        COUIToolbar toolbar = getToolbar();
        toolbar.setVisibility(View.GONE);
        getDragView().setVisibility(View.GONE);
        // The fragment's own layout is added inside the base panel's content view, whose default
        // toolbar and drag view are hidden above.
        mPanelView = getLayoutInflater().inflate(R.layout.change_icon_container, null, false);
        ((ViewGroup) getContentView()).addView(mPanelView);
        if (getParentFragment() != null) {
            if (getContext() != null) {
                ((d_2) getParentFragment()).z(getContext().getResources().getDimensionPixelSize(R.dimen.change_panel_height));
            }
        }

        COUIToolbar mToolbar = mPanelView.findViewById(R.id.toolbar);
        mToolbar.setTitle(mPanelView.getContext().getResources().getString(R.string.ux_change_icon));
        mToolbar.setIsTitleCenterStyle(true);
        mToolbar.inflateMenu(R.menu.menu_panel_back);
        MenuItem back = mToolbar.getMenu().findItem(R.id.back);
        back.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Log.d(TAG,"second panel navi icon clicked .");
                jumpToEditIconPanel(null);
                return true;
            }
        });

        // An app list from the arguments is parsed now; otherwise it is loaded on a worker and the
        // parse handler continues from there.
        if (mAppInfoList != null && mAppInfoList.size() > 0) {
            initIconPackItems();
            initPackNames();
        } else {
            mAppInfoList = new CopyOnWriteArrayList<ApplicationInfo>();
            initAppInfoList();
        }
        // A task with no items is created here but not started; the first page change cancels and
        // replaces it.
        mFetchIconListTask = new FetchIconListTask(getContext(), getIconPackageName(), mOnFetchIcons, null, 0);
        initOnBackKeyListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the callback added in initViewPager.
        mViewPager2.unregisterOnPageChangeCallback(mCallBack);
    }

    @Override
    public void onHide(Boolean hideAnim) {
        super.onHide(hideAnim);
        // Reopening the panel then starts from the first page.
        mViewPager2.setCurrentItem(0);
    }

    @Override
    public void onShow(Boolean showAnim) {
        super.onShow(showAnim);
        // Undoes the INVISIBLE set by jumpToEditIconPanel, and resetting mCurrentPage lets the
        // next selection of page 0 use the preloaded cache again.
        getContentView().setVisibility(View.VISIBLE);
        mCurrentPage = Integer.MIN_VALUE;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            List<ApplicationInfo> appInfoList = (List<ApplicationInfo>) bundle.getSerializable(BUNDLE_KEY_APP_INFO);
            // The list is copied into a new CopyOnWriteArrayList whatever List type the Bundle
            // returns, and stays null if none was stored.
            mAppInfoList = appInfoList == null ? null : new CopyOnWriteArrayList<>(appInfoList);
            mOriginPackageName = bundle.getString(BUNDLE_KEY_PACKAGE_NAME);
            mOriginAppName = bundle.getString(BUNDLE_KEY_APP_NAME);
            mOriginComponentName = bundle.getString(BUNDLE_KEY_COMPONENT_NAME);
            mCurrentPackageUserId = bundle.getInt(BUNDLE_KEY_USERID);
        }
        // Must come after the list is read, since it seeds one start position per app.
        initLoadStartPosition();
    }

    /**
     * Implemented by the host to receive the result when the panel closes.
     */
    public interface OnChoosePanelHideListener {
        void onIconChosen(Drawable drawable,CopyOnWriteArrayList<ApplicationInfo> appList);
    }

    public void setOnChoosePanelHideListener(OnChoosePanelHideListener mListener) {
        mOnChoosePanelHideListener = mListener;
    }

    public void setPreloadDrawables(Map<ComponentKey, Drawable> preloadDrawables) {
        if (preloadDrawables != null) {
            // A null map keeps the previous cache; otherwise the given map itself is kept as the
            // cache.
            mIconPackCache = preloadDrawables;
        }
    }
}
