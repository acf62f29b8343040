// Stand-in for the vendor framework's gesture-region monitor (android.os.OplusGestureMonitorManager):
// keeps the registered regions per observer; dispatch(event) hands a MotionEvent inside a region to
// its observer, as the framework does.
package android.os;

import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OplusGestureMonitorManager {
    private static final OplusGestureMonitorManager INSTANCE = new OplusGestureMonitorManager();
    private final Map<OnGestureRegionObserver, List<RectF>> mRegions = new LinkedHashMap<>();
    private final Map<OnGestureRegionObserver, Integer> mFlags = new HashMap<>();

    public interface OnGestureRegionObserver {
        void onGestureRegionEvent(int flags, Map<String, Object> data);
    }

    public static OplusGestureMonitorManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerRegionInputEvent(OnGestureRegionObserver observer, String scene, int flags, List<RectF> regions) {
        mRegions.put(observer, new ArrayList<>(regions));
        mFlags.put(observer, flags);
    }

    public synchronized void updateRegionInputEvent(OnGestureRegionObserver observer, String scene, int flags, List<RectF> regions) {
        if (mRegions.containsKey(observer)) {
            mRegions.put(observer, new ArrayList<>(regions));
            mFlags.put(observer, flags);
        }
    }

    public synchronized void unregisterRegionInputEvent(OnGestureRegionObserver observer) {
        mRegions.remove(observer);
        mFlags.remove(observer);
    }

    public synchronized List<RectF> getRegions(OnGestureRegionObserver observer) {
        List<RectF> r = mRegions.get(observer);
        return r == null ? new ArrayList<>() : new ArrayList<>(r);
    }

    public void dispatch(MotionEvent event) {
        Map<OnGestureRegionObserver, List<RectF>> copy;
        synchronized (this) {
            copy = new LinkedHashMap<>(mRegions);
        }
        for (Map.Entry<OnGestureRegionObserver, List<RectF>> e : copy.entrySet()) {
            for (RectF r : e.getValue()) {
                if (r.contains(event.getRawX(), event.getRawY())) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("MotionEvent", event);
                    e.getKey().onGestureRegionEvent(mFlags.getOrDefault(e.getKey(), 0), data);
                    break;
                }
            }
        }
    }
}
