package com.coloros.calvovo.scene.subjects;

import com.coloros.calvovo.scene.SubjectManager;
import com.coloros.calvovo.utils.DebugLog;

import java.util.Map;

/**
 * to manage all the subjects and related observers
 */
public class CalvoVoSubjectManager extends SubjectManager<CalvoVoSubject> {
    private static final String TAG = "CalvoVoSubjectManager";
    /**
     * Volatile so that a thread passing the unlocked check sees a fully constructed instance.
     */
    private static volatile CalvoVoSubjectManager sInstance = null;

    /**
     * to get and create the instance of CalvoVoSubjectManager
     * @return the instance
     */
    public static CalvoVoSubjectManager createAndGetInstance() {
        if (sInstance == null) {
            synchronized (CalvoVoSubjectManager.class) {
                if (sInstance == null) {
                    sInstance = new CalvoVoSubjectManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * to get the instance of CalvoVoSubjectManager
     * @return the instance
     */
    public static CalvoVoSubjectManager getActiveInstance() {
        // Returns null before createAndGetInstance runs or after destroy.
        return sInstance;
    }

    private static void release() {
        sInstance = null;
    }

    /**
     * to destroy the CalvoVoSubjectManager instance
     */
    public void destroy() {
        // Subjects are unsubscribed before the static reference is dropped; the next
        // createAndGetInstance then builds a new, empty manager.
        unsubscribeAll();
        release();
    }

    /**
     * to get the CalvoVoSubject registered under the given simple class name
     * @param clz the simple class name of the subject
     * @return the matching subject, or null if there is none
     */
    public CalvoVoSubject getCalvoVoSubject(String clz) {
        // Null is returned both for an empty map and for an unknown name.
        if (mSubjects == null || mSubjects.isEmpty()) {
            DebugLog.e(TAG, "getCalvoVoSubject return case mSubjects isEmpty");
            return null;
        }
        return mSubjects.get(clz);
    }

    /**
     * If one of the subjects is false, tell the system to turn off the sidebar
     */
    public boolean isSidebarGlobalEnable() {
        // An empty map, or an exception while iterating, yields true, so a failure leaves the
        // sidebar enabled.
        try {
            for (CalvoVoSubject subject : mSubjects.values()) {
                if (subject != null && !subject.isFloatBarVisible()) {
                    DebugLog.d(TAG, subject.getClass().getSimpleName() + " disable system sidebar");
                    return false;
                }
            }
        } catch (Exception e) {
            DebugLog.e(TAG,"isSidebarGlobalEnable",e);
        }
        return true;
    }
}
