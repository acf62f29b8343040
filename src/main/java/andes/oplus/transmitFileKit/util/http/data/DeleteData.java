/*
 * A read-only reply holder. Both getters turn a missing list into a new empty list, so callers
 * never see null, but adding to that list changes nothing stored.
 */
package andes.oplus.transmitFileKit.util.http.data;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * Which of the files asked to be deleted were deleted and which were not.
 */
@Keep
public class DeleteData {
    private List<String> successList;
    private List<String> failedList;

    public List<String> getSuccessList() {
        return successList == null ? new ArrayList<>() : successList;
    }

    public List<String> getFailedList() {
        return failedList == null ? new ArrayList<>() : failedList;
    }
}
