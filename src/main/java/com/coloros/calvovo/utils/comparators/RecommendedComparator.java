/*
 * Orders EntryBean items by where their package appears in the list last given to initOrders, so
 * initOrders has to run before sorting. getDefault shares one instance, so each initOrders call
 * replaces the order for every user.
 */
package com.coloros.calvovo.utils.comparators;

import android.text.TextUtils;

import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.EntryBean;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendedComparator implements Comparator<EntryBean> {
    private static volatile RecommendedComparator sInstance;

    private Map<String, Integer> mPkgOrders;

    private RecommendedComparator() {
        mPkgOrders = new HashMap<>();
    }

    public static RecommendedComparator getDefault() {
        if (sInstance == null) {
            synchronized (RecommendedComparator.class) {
                if (sInstance == null) {
                    sInstance = new RecommendedComparator();
                }
            }
        }
        return sInstance;
    }

    /**
     * Each package maps to its index; a package listed twice keeps its last index.
     */
    public void initOrders(List<String> list) {
        mPkgOrders.clear();
        for (int i = 0; i < list.size(); i++) {
            mPkgOrders.put(list.get(i), i);
        }
    }

    @Override
    public int compare(EntryBean first, EntryBean second) {
        if (first == null || second == null) {
            return 0;
        } else if (TextUtils.equals(first.getPkg(), second.getPkg())) {
            // Two entries with the same package are ordered by the clone flag, and the cloned one
            // reports as greater, so it sorts after.
            return first.isCloned() ? 1 : -1;
        }
        // The result is the difference of list positions: packages at indexes 0 and 3 give -3.
        return mPkgOrders.get(first.getPkg()) - mPkgOrders.get(second.getPkg());
    }
}
