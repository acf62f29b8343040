/** Transfer kit (andes.oplus.transmitFileKit) callback: file delete result. */
package callback;

import base.ErrorCallback;

import java.util.List;

public interface DeleteCallback extends ErrorCallback {
    /**
     * Reports in one call which file ids were deleted and which failed.
     */
    void onSuccessful(List<String> successFileIds, List<String> failFileIds);
}
