// Stand-in for the voice skill SDK's session (shrunk name KeyFilter): startSession plays the
// assistant's part (injects the context into the @InjectContext field, opens the session); the
// results the skill sends are kept in order.
package com.oplus.ovoiceskillservice;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class KeyFilter {
    private final List<Result> mResults = new ArrayList<>();

    public static KeyFilter startSession(Context context, AbsOVoiceSkillAction action) {
        for (Class<?> c = action.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(InjectContext.class)) {
                    try {
                        f.setAccessible(true);
                        f.set(action, context);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        KeyFilter session = new KeyFilter();
        action.onSessionCreated(session);
        return session;
    }

    public synchronized void sendResult(int code, Result result) {
        mResults.add(result);
    }

    public synchronized List<Result> getResults() {
        return new ArrayList<>(mResults);
    }
}
