/*
 * Base preference fragment for the settings screens. It supplies a percent-width recycler view and
 * pads the toolbar from the top. On unfolded screens, each time window insets arrive, it swaps in
 * a status-bar-height spacer at the top of the app bar. On the first resume it hands the launching
 * intent's extras to the search highlight helper. Subclasses only supply the title.
 */
package com.coloros.calvovo.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ImageView;

import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.smartsidebar.R;
import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.view.utils.ResourceUtil;

import j4.ColorPreferenceFragment;

/**
 * Base PreferenceFragment, deal with {@link #initAppbar}、{@link #onViewCreated}
 * and customize the appearance of some elements, defined {@link #getTitle}
 */
public abstract class BaseFragment extends ColorPreferenceFragment {

    /**
     * Set after the first highlight so later resumes of the same fragment instance skip it; every
     * new instance starts false.
     */
    private boolean mPreferenceHighlighted = false;

    /**
     * Get fragment title.
     *
     * @return Fragment title
     */
    @Override
    public abstract String getTitle();

    /**
     * Get status bar view.
     *
     * @param height status bar height
     * @return Status bar view
     */
    private View getStatusBarView(int height) {
        ImageView statusBarView = new ImageView(getActivity());
        statusBarView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The view takes the full parent width and exactly the given height, so the spacer matches
        // the status bar inset passed in.
        statusBarView.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return statusBarView;
    }

    /**
     * Special treatment of the AppBar of the foldable screen.
     *
     * @param view source view
     * @param height status bar height
     */
    private void initAppbar(View view, int height) {
        AppBarLayout appBarLayout = view.findViewById(R.id.appbar_layout);
        // The spacer is installed only on unfolded screens; otherwise the app bar keeps its
        // inflated first child.
        if (appBarLayout != null && ResourceUtil.Companion.isUnFoldScreen()) {
            View statusBarView = getStatusBarView(height);
            // Child 0 is replaced rather than added to, so repeated inset callbacks leave one
            // spacer instead of stacking several.
            appBarLayout.removeViewAt(0);
            appBarLayout.addView(statusBarView, 0,
                    statusBarView.getLayoutParams());
        }
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater,
                                             ViewGroup parent, Bundle savedInstanceState) {
        COUIRecyclerView recyclerView = (COUIRecyclerView) inflater.inflate(
                R.layout.coui_preference_percent_recyclerview, parent, false);
        // Pointer-down action is turned off; the layout manager still comes from
        // onCreateLayoutManager.
        recyclerView.setEnablePointerDownAction(false);
        recyclerView.setLayoutManager(onCreateLayoutManager());
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs an attached activity with an intent; if either is missing the flag stays false and
        // the next resume tries again.
        if (!mPreferenceHighlighted && getActivity() != null && getActivity().getIntent() != null) {
            OplusSearchHighlightUtils.highlightPreference(
                    getPreferenceScreen(), getListView(), getActivity().getIntent().getExtras());
            mPreferenceHighlighted = true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        COUIToolbar toolbar = (COUIToolbar) view.findViewById(R.id.toolbar);
        // Without a toolbar, the padding, the inset listener and the indent change are all
        // skipped.
        if (toolbar == null) {
            return;
        }
        toolbar.setPadding(0,
                getResources().getDimensionPixelSize(R.dimen.toolbar_margin_top), 0, 0);
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            // Ignoring visibility keeps the spacer at the status bar height even while the bar is
            // hidden.
            int bottom = insets.getInsetsIgnoringVisibility(WindowInsets.Type.statusBars()).top;
            initAppbar(view, bottom);
            // Insets are returned unchanged, so child views still receive them.
            return insets;
        });
        View rv = view.findViewById(R.id.recycler_view);
        if (rv != null) {
            // Percent indentation is switched off only when the list is the percent-width type.
            if (rv instanceof COUIPercentWidthRecyclerView) {
                ((COUIPercentWidthRecyclerView) rv).setPercentIndentEnabled(false);
            }
        }
    }
}
