package platform;

import java.util.Map;
import java.util.WeakHashMap;

// Stand-in for the platform compat library's suppression fallback, used where
// Throwable.addSuppressed does not exist: it keeps the suppressed exceptions per cause.
public class SuppressionHandler {
    private static final Map<Throwable, java.util.List<Throwable>> SUPPRESSED = new WeakHashMap<>();

    public void addSuppressed(Throwable cause, Throwable exception) {
        synchronized (SUPPRESSED) {
            SUPPRESSED.computeIfAbsent(cause, k -> new java.util.ArrayList<>()).add(exception);
        }
    }

    /** The platform's default random number source: a Kotlin Random seeded from the clock. */
    public kotlin.random.Random newRandom() {
        return kotlin.random.RandomKt.Random(System.nanoTime());
    }
}
