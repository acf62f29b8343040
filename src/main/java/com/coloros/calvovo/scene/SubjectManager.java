package com.coloros.calvovo.scene;

import com.coloros.calvovo.scene.subjects.SettingValueSubject;
import com.coloros.calvovo.utils.DebugLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * manage all subject and observer
 */
public class SubjectManager<T extends Subject>{

    protected final Object mLock = new Object();

    /**
     * Keyed by simple class name, so a second subject of the same class replaces the first; the
     * concurrent map rejects null keys and values.
     */
    protected Map<String, T> mSubjects = new ConcurrentHashMap<>();

    private final String TAG = getClass().getSimpleName();

    /**
     * to execute the logic if necessary when CalvoVo scene changes
     * @param clz the subject who trigger this event
     * @param flag the state of this subject
     */
    public void notifyChange(Class clz, int flag) {
        // The check keeps the message string from being built unless debugging is on.
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "notifyChange", "clz = " + clz.getSimpleName() + ", flag = " + flag);
        }
    }

    /**
     * to subscribe some subjects
     * @param subjects the array of subjects need to add
     */
    public void subscribe(T... subjects) {
        // A null element throws here, unlike unsubscribe, which skips nulls.
        for (Subject subject : subjects) {
            ((Map) mSubjects).put(subject.getClass().getSimpleName(), subject);
            // The subject is put into the map before onSubscribe, so it can already be looked up
            // while subscribing.
            subject.onSubscribe();
        }
    }

    /**
     * to unsubscribe some subjects
     * @param subjects the array of subjects need to remove
     */
    public void unsubscribe(T... subjects) {
        for (Subject subject : subjects) {
            if (subject != null) {
                mSubjects.remove(subject.getClass().getSimpleName());
                subject.onUnsubscribe();
            }
        }
    }

    /**
     * to unsubscribe all subjects and cancel the observers
     */
    public void unsubscribeAll() {
        // The setting-value subject is unsubscribed first and removed, so the loop below does not
        // unsubscribe it a second time.
        T t = mSubjects.get(SettingValueSubject.class.getSimpleName());
        if (t instanceof SettingValueSubject) {
            ((SettingValueSubject) t).onUnsubscribe();
            mSubjects.remove(t.getClass().getSimpleName());
        }
        mSubjects.forEach((key, subject) -> subject.onUnsubscribe());
        mSubjects.clear();
    }
}
