// Stand-in for the voice skill SDK's session (shrunk name KeyFilter): startSession plays the
// assistant's part (injects the context into the @InjectContext field, opens the session); the
// results the skill sends are kept in order. An app declares its skill action in its manifest's
// application meta-data META_SKILL_ACTION (the class name), where startDeclaredSession finds it.
package com.oplus.ovoiceskillservice;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class KeyFilter {
    public static final String META_SKILL_ACTION = "com.oplus.ovoiceskillservice.skillAction";

    private final List<Result> mResults = new ArrayList<>();

    /** A session with the skill action that the context's package declares; null when it declares none. */
    public static KeyFilter startDeclaredSession(Context context) throws ReflectiveOperationException {
        Bundle meta;
        try {
            meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        String action = meta == null ? null : meta.getString(META_SKILL_ACTION);
        return action == null ? null : startSession(context,
                (AbsOVoiceSkillAction) Class.forName(action).getDeclaredConstructor().newInstance());
    }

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
