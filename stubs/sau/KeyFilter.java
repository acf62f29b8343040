// Stand-in for the vendor self-update (SAU) client's update query (imported as sau.KeyFilter):
// the update on offer for each package, and the user's auto-update choices, are set by the host
// (offerUpdate / setAutoUpdate) and read back by the app.
package sau;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class KeyFilter {
    private static final KeyFilter INSTANCE = new KeyFilter();

    private static final class Update {
        final long versionCode;
        final String versionName;
        final String desc;
        final long size;

        Update(long versionCode, String versionName, String desc, long size) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.desc = desc;
            this.size = size;
        }
    }

    private final Map<String, Update> mUpdates = new HashMap<>();
    private boolean mAutoDownloadWithMobile;
    private boolean mAutoDownloadWithWifi;
    private boolean mAutoInstall;

    public static KeyFilter getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void offerUpdate(String pkg, long versionCode, String versionName, String desc, long size) {
        mUpdates.put(pkg, new Update(versionCode, versionName, desc, size));
    }

    public synchronized void withdrawUpdate(String pkg) {
        mUpdates.remove(pkg);
    }

    public synchronized void setAutoUpdate(boolean withMobile, boolean withWifi, boolean install) {
        mAutoDownloadWithMobile = withMobile;
        mAutoDownloadWithWifi = withWifi;
        mAutoInstall = install;
    }

    public synchronized boolean hasUpdate(String pkg) {
        return mUpdates.containsKey(pkg);
    }

    public synchronized long getNewVersionCode(String pkg) {
        Update u = mUpdates.get(pkg);
        return u == null ? -1 : u.versionCode;
    }

    public synchronized String getNewVersionName(String pkg) {
        Update u = mUpdates.get(pkg);
        return u == null ? null : u.versionName;
    }

    public synchronized String getNewVersionDesc(String pkg) {
        Update u = mUpdates.get(pkg);
        return u == null ? null : u.desc;
    }

    public synchronized long getNewVersionSize(String pkg) {
        Update u = mUpdates.get(pkg);
        return u == null ? 0 : u.size;
    }

    public synchronized boolean isAutoDownloadWithMobile(String pkg) {
        return mAutoDownloadWithMobile;
    }

    public synchronized boolean isAutoDownloadWithWifi(String pkg) {
        return mAutoDownloadWithWifi;
    }

    public synchronized boolean isAutoInstall(String pkg) {
        return mAutoInstall;
    }
}
