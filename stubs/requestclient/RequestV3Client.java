// Stand-in for the vendor telephony request client (imported as requestclient.RequestV3Client):
// queryBundle(slot, event, extras) answers telephony queries from the stand-in telephony state;
// event 6038 asks for the network's mobile country code ("mcc").
package requestclient;

import android.os.Bundle;
import android.telephony.OplusTelephonyManager;

public final class RequestV3Client {
    public static final int EVENT_QUERY_MCC = 6038;

    private RequestV3Client() {
    }

    public static Bundle queryBundle(int slot, int event, Bundle extras) {
        if (event != EVENT_QUERY_MCC) {
            return null;
        }
        String operator = OplusTelephonyManager.getInstance(null).getCellIdentityOperator(slot);
        if (operator == null || operator.length() < 3) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("mcc", operator.substring(0, 3));
        return bundle;
    }
}
