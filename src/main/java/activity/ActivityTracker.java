/*
 * Keeps a stack of weak references to activities, pushed when an activity is created and removed
 * when one is destroyed. Tracking starts with register: an Application gets the lifecycle
 * callbacks, so later events reach notifyCreated and notifyDestroyed, while an Activity is pushed
 * directly. push and remove synchronize on the tracker, and getInstance returns one shared
 * instance.
 */
package activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * Tracks all current Activities.
 */
public class ActivityTracker {
    /**
     * Weak references let finished activities be collected even if no destroy event arrives;
     * entries whose activity is gone stay on the stack, because remove skips them rather than
     * dropping them.
     */
    public final Stack<WeakReference<Activity>> activityStack = new Stack<>();

    /**
     * Only the created and destroyed callbacks act; every other lifecycle event is ignored.
     */
    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            notifyCreated(ActivityTracker.this, activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            notifyDestroyed(ActivityTracker.this, activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }
    };

    private static final ActivityTracker INSTANCE = new ActivityTracker();

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    /**
     * An activity goes straight onto the stack; an application gets the lifecycle callbacks, so
     * its activities are tracked from then on. Other contexts (such as a themed dialog context)
     * hold no activity and are not tracked.
     */
    public void register(Context context) {
        if (context instanceof Activity) {
            push((Activity) context);
        } else if (context instanceof Application) {
            register((Application) context);
        }
    }

    public static void notifyCreated(ActivityTracker tracker, Activity activity) {
        tracker.push(activity);
    }

    public static void notifyDestroyed(ActivityTracker tracker, Activity activity) {
        tracker.remove(activity);
    }


    public void register(Application application) {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    public final synchronized void push(Activity activity) {
        if (activity == null) {
            return;
        }
        activityStack.push(new WeakReference<>(activity));
    }

    public final synchronized void remove(Activity activity) {
        if (activity == null) {
            return;
        }
        // Searches from the top down and removes only the first entry whose activity has the same
        // simple class name, not necessarily the same instance: with [A1, B, A2], where A1 and A2
        // share a class, removing A1 drops A2 at index 2. An exception on one entry is swallowed,
        // so the search moves on to the next.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            try {
                WeakReference<Activity> finishActivity = activityStack.get(i);
                if (finishActivity != null) {
                    Activity current = finishActivity.get();
                    if ((current != null) && activity.getClass().getSimpleName().equals(current.getClass().getSimpleName())) {
                        activityStack.remove(i);
                        return;
                    }
                }
            } catch (Exception e) {
                // do nothing
            }
        }
    }
}
