// Stand-in for the vendor statistics (track) SDK (imported as tracker.EventTracker): nothing is sent
// to a server; each event is kept in memory (getEvents) and appended as one JSON line to
// files/statistics/events.log of the app, where it can be read back.
package tracker;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class EventTracker {
    private static final List<JSONObject> EVENTS = new ArrayList<>();
    private static File sLogFile;

    private EventTracker() {
    }

    public static synchronized void init(Context context) {
        File dir = new File(context.getFilesDir(), "statistics");
        dir.mkdirs();
        sLogFile = new File(dir, "events.log");
    }

    public static boolean trackCommonEvent(Context context, String logTag, String eventId, Map<String, String> data) {
        return record(null, logTag, eventId, data);
    }

    public static boolean trackAppEvent(Context context, String appId, String logTag, String eventId, Map<String, String> data) {
        return record(appId, logTag, eventId, data);
    }

    public static boolean trackEvent(Context context, String logTag, String appId, String eventId, Map<String, String> data) {
        return record(appId, logTag, eventId, data);
    }

    public static boolean report(Context context, String eventId, String action, int level, Map<String, String> data) {
        return record(null, action, eventId, data);
    }

    public static synchronized List<JSONObject> getEvents() {
        return new ArrayList<>(EVENTS);
    }

    public static synchronized void clear() {
        EVENTS.clear();
    }

    private static synchronized boolean record(String appId, String logTag, String eventId, Map<String, String> data) {
        try {
            JSONObject event = new JSONObject();
            event.put("time", System.currentTimeMillis());
            if (appId != null) event.put("appId", appId);
            event.put("logTag", logTag);
            event.put("eventId", eventId);
            event.put("data", data == null ? new JSONObject() : new JSONObject(data));
            EVENTS.add(event);
            if (sLogFile != null) {
                try (FileWriter w = new FileWriter(sLogFile, true)) {
                    w.write(event.toString());
                    w.write('\n');
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
