/*
 * Forwards an event to EventTracker.report and returns its result; any Throwable from the call is
 * logged at debug level and reaches the caller only as a false return.
 */
package andes.oplus.transmitFileKit.util;

import android.content.Context;

import java.util.Map;

import track.EventTracker;

public class TrackingUtil {
        public static boolean trackEvent(Context context, String eventId, String action, String reportLevel, Map<String, String> dataMap){
            // Starts false so that a failed report call returns false.
            boolean success = false;
            try {
                TransmitLog.debug("oplusTrack","执行埋点上报");
                success = EventTracker.report(context, eventId, action, reportLevel, dataMap);
                TransmitLog.debug("oplusTrack","success = " + success);
            } catch (Throwable throwable) {
                TransmitLog.debug("oplusTrack","埋点报错："+throwable.getMessage());
                throwable.printStackTrace();
            }
            return success;
    }
}
