/*
 * Base for settings fragments; it decorates the view built by the parent class. In the immersive
 * theme the divider line is hidden. When a toolbar is present, it gets a back arrow that finishes
 * the activity and a title from getTitle, or the app name when that is empty. The list is then
 * padded down by the app bar height, and a status-bar-height background view is inserted as the
 * first child of the app bar layout. Subclasses only supply the title.
 */
package com.coloros.common.settings;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.g.aa;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.settings.others.ColorSettingsHighlightableFragment;
import com.coloros.common.settings.others.ThemeBundleUtils;
import com.coloros.common.utils.StatusBarUtils;
import com.coloros.smartsidebar.R;
import com.garberex.appcompat.a.e_2;
import com.garberex.appcompat.widget.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Base Class of fragment settings
 */
public abstract class BaseSettingsFragment extends ColorSettingsHighlightableFragment {
    private Activity mActivity;

    protected abstract String getTitle();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Cached here because the toolbar click handler and the height lookups use it later.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // When the parent produces no view, none of the decoration is applied.
            return null;
        }

        COUIToolbar toolbar = rootView.findViewById(R.id.toolbar);
        View dividerLine = rootView.findViewById(R.id.divider_line);
        final boolean immersiveThemeOn = ThemeBundleUtils.getImmersiveTheme();
        if (immersiveThemeOn) {
            dividerLine.setVisibility(View.GONE);
        }
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.coui_back_arrow);
            toolbar.setNavigationOnClickListener(view -> mActivity.finish());

            String title = getTitle();
            // A null or empty title falls back to the app name.
            if (TextUtils.isEmpty(title)) {
                toolbar.setTitle(com.heytap.reflect.R.string.app_name);
            } else {
                toolbar.setTitle(title);
            }
            toolbar.setNavigationContentDescription(R.string.abc_action_bar_up_description);

            RecyclerView list = getListView();
            aa.c(list, true);
            // The top padding equals the app bar height, so list content starts at that offset.
            list.setPadding(0, StatusBarUtils.getAppBarHeight(mActivity), 0, 0);

            AppBarLayout appBarLayout = rootView.findViewById(R.id.appBarLayout);
            View statusBarView = getStatusBarView();
            // Inserted at index 0, so the status bar background sits above the toolbar inside the
            // app bar.
            appBarLayout.addView(statusBarView, 0, statusBarView.getLayoutParams());
        }

        return rootView;
    }

    /**
     * Builds a full-width image whose height is the status bar height, with its background
     * stretched by FIT_XY. It gets a tint only when e_2.a(mActivity) returns true.
     */
    private View getStatusBarView() {
        int statusH = StatusBarUtils.getStatusBarHeight(mActivity);
        ImageView imageBg = new ImageView(getContext());
        imageBg.setBackgroundResource(R.drawable.statusbar_bg);
        if (e_2.a(mActivity)) {
            imageBg.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.color_statusbar_bg_tint)));
        }
        imageBg.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                statusH);
        imageBg.setLayoutParams(layoutParams);

        return imageBg;
    }
}
