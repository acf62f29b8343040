package com.oplus.smartsidebar.settings;

import android.os.Bundle;
import android.view.View;

import androidx.window.embedding.SplitController;

import app.res.ViewIds;

import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView;

import calvovo.settings.HighlightUtils;

import ui.ActivityHelper;

/**
 * Base for settings fragments: launch-intent extras are applied once per instance, and the list
 * view is configured after the view is created.
 */
public abstract class CalvoVoBaseFragment extends v3.k_2 {
    /**
     * Set after the first resume that sees an intent, so later resumes of this instance skip the
     * extras.
     */
    public boolean intentHandled = false;

    @Override
    public void onResume() {
        super.onResume();
        // 只处理一次启动 intent 中的参数
        if (!intentHandled && getActivity() != null && getActivity().getIntent() != null) {
            HighlightUtils.highlightFromBundle(j(), i(),
                    getActivity().getIntent().getExtras());
            intentHandled = true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View recyclerView = view.findViewById(ViewIds.recycler_view);
        if (recyclerView != null) {
            ActivityHelper.applyViewSetting(recyclerView, false);

            if (recyclerView instanceof COUIPercentWidthRecyclerView && getActivity() != null) {
                // Read once per view creation; the value is not updated while the view exists.
                boolean isSplitChild = SplitController.d().e(getActivity());
                ((COUIPercentWidthRecyclerView) recyclerView).setIsParentChildHierarchy(isSplitChild);
            }
        }
    }
}
