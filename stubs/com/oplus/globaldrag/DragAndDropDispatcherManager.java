// Stand-in for the vendor framework's global drag-and-drop dispatcher (com.oplus.globaldrag.DragAndDropDispatcherManager):
// keeps one listener per package; the host drives a drag with the dispatch* calls.
package com.oplus.globaldrag;

import android.content.ClipData;
import android.os.Bundle;
import android.view.SurfaceControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DragAndDropDispatcherManager {
    private static final DragAndDropDispatcherManager INSTANCE = new DragAndDropDispatcherManager();
    private final Map<String, IDragAndDropListenerCallback> mListeners = new HashMap<>();

    public interface IDragAndDropListenerCallback {
        void prePerformDrag(String identifyTag, SurfaceControl surface, Bundle dragFlags, ClipData clipData);

        void postPerformDrag();

        void preReportDropResult(String identifyTag, boolean result);

        void postReportDropResult();

        void postCancelDragAndDrop();

        void postEndDrag();
    }

    public static DragAndDropDispatcherManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerDragAndDropListener(String pkg, IDragAndDropListenerCallback callback) {
        mListeners.put(pkg, callback);
    }

    public synchronized void unregisterDragAndDropListener(String pkg, IDragAndDropListenerCallback callback) {
        mListeners.remove(pkg, callback);
    }

    public void dispatchDrag(String tag, Bundle flags, ClipData clipData) {
        for (IDragAndDropListenerCallback c : listeners()) {
            c.prePerformDrag(tag, null, flags, clipData);
            c.postPerformDrag();
        }
    }

    public void dispatchDrop(String tag, boolean result) {
        for (IDragAndDropListenerCallback c : listeners()) {
            c.preReportDropResult(tag, result);
            c.postReportDropResult();
            c.postEndDrag();
        }
    }

    private synchronized List<IDragAndDropListenerCallback> listeners() {
        return new ArrayList<>(mListeners.values());
    }
}
