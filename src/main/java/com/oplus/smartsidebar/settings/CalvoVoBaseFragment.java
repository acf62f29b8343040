/*
 * Common base for the settings screens. On resume it pushes the screen's title to the host
 * activity. Once per fragment instance, it hands the launch intent's extras to HighlightUtils
 * together with the preference screen and list. When the view is created it configures the list
 * through ActivityHelper and tells a percent-width list whether the activity is embedded in a
 * split.
 */
package com.oplus.smartsidebar.settings;

import android.os.Bundle;
import android.view.View;

import androidx.window.embedding.SplitController;

import app.res.ViewIds;

import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView;
import com.garberex.appcompat.preference.COUIPreferenceFragment;

import calvovo.settings.HighlightUtils;

import com.oplus.smartsidebar.utils.ActivityHelper;

public abstract class CalvoVoBaseFragment extends COUIPreferenceFragment {
    /**
     * Set after the first highlight so that later resumes of the same instance skip it.
     */
    public boolean intentHandled = false;

    /**
     * The screen's title, shown in the activity's title; null keeps the activity's own.
     */
    public String getTitle() {
        return null;
    }

    /**
     * Preferences are added by each screen in onCreate, from its own XML.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getTitle() != null && getActivity() != null) {
            getActivity().setTitle(getTitle());
        }
        // 只处理一次启动 intent 中的参数
        if (!intentHandled && getActivity() != null && getActivity().getIntent() != null) {
            // getExtras gives null when the intent carries no extras, and that null is passed
            // through as is.
            HighlightUtils.highlightFromBundle(getPreferenceScreen(), getListView(),
                    getActivity().getIntent().getExtras());
            intentHandled = true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View recyclerView = view.findViewById(ViewIds.recycler_view);
        if (recyclerView != null) {
            ActivityHelper.configureView(recyclerView, false);

            if (recyclerView instanceof COUIPercentWidthRecyclerView && getActivity() != null) {
                // True when the activity is one pane of an activity-embedding split, so the list
                // switches to its parent/child layout.
                boolean isSplitChild = SplitController.getInstance().isActivityEmbedded(getActivity());
                ((COUIPercentWidthRecyclerView) recyclerView).setIsParentChildHierarchy(isSplitChild);
            }
        }
    }
}
