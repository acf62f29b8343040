/*
 * A read-only holder; leftSpace reads as 0 when the reply omits it.
 */
package andes.oplus.transmitFileKit.util.http.data;

import androidx.annotation.Keep;

/**
 * Free cloud space of the account, in bytes.
 */
@Keep
public class SpaceData {
    private long leftSpace;

    public long getLeftSpace() {
        return leftSpace;
    }
}
