// Stand-in for the vendor framework's launcher-apps extension (android.content.pm.OplusLauncherAppsManager):
// records each shortcut start ("package/id user N"), which the host reads back with getStartedShortcuts.
package android.content.pm;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.List;

public class OplusLauncherAppsManager {
    private static final OplusLauncherAppsManager INSTANCE = new OplusLauncherAppsManager();
    private final List<String> mStarted = new ArrayList<>();

    public static OplusLauncherAppsManager getInstance() {
        return INSTANCE;
    }

    public synchronized void startShortcut(String packageName, String shortcutId, Rect sourceBounds, Bundle startActivityOptions, UserHandle user) {
        mStarted.add(packageName + "/" + shortcutId + " user " + (user == null ? -1 : user.getIdentifier()));
    }

    public synchronized List<String> getStartedShortcuts() {
        return new ArrayList<>(mStarted);
    }
}
