// Stand-in for the vendor framework's telephony extension (android.telephony.OplusTelephonyManager):
// the operator of each SIM slot is set by the host and read back.
package android.telephony;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class OplusTelephonyManager {
    private static final OplusTelephonyManager INSTANCE = new OplusTelephonyManager();
    private final Map<Integer, String> mOperators = new HashMap<>();

    public static OplusTelephonyManager getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void setCellIdentityOperator(int slot, String operator) {
        mOperators.put(slot, operator);
    }

    public synchronized String getCellIdentityOperator(int slot) {
        return mOperators.getOrDefault(slot, "");
    }
}
