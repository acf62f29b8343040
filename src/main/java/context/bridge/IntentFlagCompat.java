/*
 * Adds platform launch flags to an intent by wrapping it in OplusBaseIntent and calling
 * addOplusFlags on the wrapper. There is no separate set path: both entry points add flags.
 */
package context.bridge;

import android.content.Intent;
import android.content.OplusBaseIntent;

import com.oplus.compat.utils.util.UnSupportedApiVersionException;

/**
 * Sets the platform's extra launch flags (the Oplus flag word beside Intent's own flags) on an
 * intent.
 */
public class IntentFlagCompat {
    /**
     * Static functions only; no instances are made.
     */
    private IntentFlagCompat() {
    }

    /** Adds flags to the intent's extra flag word. */
    public static void addFlags(Intent intent, int flags) throws UnSupportedApiVersionException {
        // A null intent is reported with the same checked exception used for unsupported API
        // versions, so callers handle both cases in one catch.
        if (intent == null) {
            throw new UnSupportedApiVersionException("intent is null");
        }
        new OplusBaseIntent(intent).addOplusFlags(flags);
    }

    /** Sets the flags in the intent's extra flag word (flags already set are kept). */
    public static void setFlags(Intent intent, int flags) throws UnSupportedApiVersionException {
        addFlags(intent, flags);
    }
}
