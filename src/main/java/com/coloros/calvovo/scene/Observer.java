package com.coloros.calvovo.scene;

/**
 * Implemented by code that must react when a subject reports a scene change.
 */
public interface Observer {
    /**
     * When CalvoVo scene changes notified by the subject, to execute the logic if necessary
     * @param clz the subject who trigger this event
     * @param flag the state of this subject
     */
    void onChange(Class clz, int flag);
}
