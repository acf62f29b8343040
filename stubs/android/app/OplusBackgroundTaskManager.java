// Stand-in for the vendor framework's background-task service (android.app.OplusBackgroundTaskManager):
// the top full-screen task can be moved to the background and resumed; the state is kept here.
package android.app;

public class OplusBackgroundTaskManager {
    private static final OplusBackgroundTaskManager INSTANCE = new OplusBackgroundTaskManager();
    private static boolean sSupported = true;
    private String mTopTask;
    private String mBackgroundTask;
    private boolean mTopCanMove = true;

    public static boolean isSupport() {
        return sSupported;
    }

    public static void setSupport(boolean supported) {
        sSupported = supported;
    }

    public static OplusBackgroundTaskManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setTopTask(String task, boolean canMove) {
        mTopTask = task;
        mTopCanMove = canMove;
    }

    public synchronized boolean hasBackgroundActivity() {
        return mBackgroundTask != null;
    }

    public synchronized boolean isTopCanMoveToBackground() {
        return mTopTask != null && mTopCanMove;
    }

    public synchronized void moveTopFullScreenTaskRecordToBackground() {
        if (isTopCanMoveToBackground()) {
            mBackgroundTask = mTopTask;
            mTopTask = null;
        }
    }

    public synchronized void resumeTopBackgroundTaskRecordToFullScreen() {
        if (mBackgroundTask != null) {
            mTopTask = mBackgroundTask;
            mBackgroundTask = null;
        }
    }

    /** Pocket mode: the top task keeps playing with the screen off; here it is moved to the background. */
    public synchronized void playWhenScreenOff() {
        moveTopFullScreenTaskRecordToBackground();
    }
}
