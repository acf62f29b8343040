package com.coloros.calvovo.scene.subjects;

import com.coloros.calvovo.scene.Observer;

public interface CalvoVoObserver extends Observer {
    /**
     * Redeclared to mark msg as one of the CalvoVoSubjectFlag constants.
     */
    @Override
    void onChange(Class deliver, @CalvoVoSubjectFlag int msg);
}
