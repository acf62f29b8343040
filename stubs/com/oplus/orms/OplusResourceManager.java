// Stand-in for the vendor resource-scheduling service (com.oplus.orms.OplusResourceManager): records
// the scene actions it is asked to apply.
package com.oplus.orms;

import com.oplus.orms.info.OrmsSaParam;

import java.util.ArrayList;
import java.util.List;

public class OplusResourceManager {
    private static final OplusResourceManager INSTANCE = new OplusResourceManager();
    private final List<OrmsSaParam> mActions = new ArrayList<>();

    public static OplusResourceManager getInstance(Class<?> caller) {
        return INSTANCE;
    }

    public synchronized long ormsSetSceneAction(OrmsSaParam param) {
        mActions.add(param);
        return mActions.size();
    }

    public synchronized List<OrmsSaParam> getActions() {
        return new ArrayList<>(mActions);
    }
}
