// Stand-in for the vendor analytics SDK's event reporter: no analytics service exists here, so
// events are kept in memory (the latest first dropped when more than 200 are held).
package track;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventTracker {
    private static final int MAX_EVENTS = 200;
    private static final List<Map<String, String>> EVENTS = new ArrayList<>();

    public static synchronized boolean report(Context context, String eventId, String action,
                                              String reportLevel, Map<String, String> dataMap) {
        Map<String, String> event = new HashMap<>();
        if (dataMap != null) {
            event.putAll(dataMap);
        }
        event.put("eventId", eventId);
        event.put("action", action);
        event.put("reportLevel", reportLevel);
        if (EVENTS.size() >= MAX_EVENTS) {
            EVENTS.remove(0);
        }
        EVENTS.add(event);
        return true;
    }

    public static synchronized List<Map<String, String>> events() {
        return new ArrayList<>(EVENTS);
    }
}
