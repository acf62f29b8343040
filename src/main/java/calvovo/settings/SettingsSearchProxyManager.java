/*
 * Holds every searchable settings page as a lazily built singleton and turns their switch states
 * into search index data. updateNonIndexableKeys reads the sidebar toggle, asks each entry for its
 * key-to-boolean map, and adds one "key;enable" or "key;disable" cursor row per key. Disabled keys
 * are joined into one string, which is written to a Settings.System value. Within an entry, the
 * order of rows follows the map's iteration order, which HashMap does not fix.
 */
package calvovo.settings;

import android.content.Context;
import android.database.MatrixCursor;
import android.provider.Settings;
import android.text.TextUtils;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy;
import com.oplus.smartsidebar.settings.AboutSearchItem;
import com.oplus.smartsidebar.settings.CalvoVoAboutActivity;
import com.oplus.smartsidebar.settings.CalvoVoPrivacyActivity;
import com.oplus.smartsidebar.settings.CalvoVoSettingsActivity;
import com.oplus.smartsidebar.settings.CalvoVoPriviVexSettingActivity;
import com.oplus.smartsidebar.settings.FloatBarSettingsActivity;
import com.oplus.smartsidebar.settings.PrivacySearchItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 设置搜索代理管理器
 * 管理各设置页的搜索项，并保存不可索引的关键词
 */
public class SettingsSearchProxyManager {
    private static final String TAG = "SettingsSearchProxyManager";
    /**
     * Volatile is needed so double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile SettingsSearchProxyManager sInstance;

    public final List<SearchEntry> entries = new ArrayList<>();

    /**
     * The five entries are added in this order, and collection walks them in the same order.
     */
    public SettingsSearchProxyManager() {
        register(new CalvoVoSearchEntry("oplus.intent.action.CALVOVO", CalvoVoSettingsActivity.class.getName()));
        register(new AboutSearchItem("oplus.intent.action.CALVOVO_ABOUT", CalvoVoAboutActivity.class.getName()));
        register(new PrivacySearchItem("oplus.intent.action.CALVOVO_PRIVACY", CalvoVoPrivacyActivity.class.getName()));
        register(new FloatBarSettingsItem("oplus.intent.action.CALVOVO_FLOATBAR", FloatBarSettingsActivity.class.getName()));
        register(new PriviVexItem("oplus.intent.action.CALVOVO_DOCK", CalvoVoPriviVexSettingActivity.class.getName()));
    }

    public static SettingsSearchProxyManager getInstance() {
        if (sInstance == null) {
            synchronized (SettingsSearchProxyManager.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from building two managers.
                if (sInstance == null) {
                    sInstance = new SettingsSearchProxyManager();
                }
            }
        }
        return sInstance;
    }
    public final void register(SearchEntry entry) {
        entries.add(entry);
    }

    public int getEntryCount() {
        return entries.size();
    }

    public List<SearchEntry> getEntries() {
        // The live list is returned, so callers that add to it change what gets indexed.
        return entries;
    }

    public SearchEntry getEntry(int position) {
        return entries.get(position);
    }

    public final String buildStatusValue(String key, boolean isEnabled) {
        // For example, ("key_concise", false) gives "key_concise;disable".
        return new StringBuilder(key).append(";").append(isEnabled ? "enable" : "disable").toString();
    }

    public final void addKeyRow(MatrixCursor cursor, StringBuilder indexBuilder, String key, Boolean isEnabled) {
        if (cursor != null) {
            // A null cursor still lets disabled keys be collected into the index string.
            cursor.addRow(new Object[]{buildStatusValue(key, isEnabled)});
        }
        // Each disabled key is followed by a comma, so two disabled keys give
        // "key_slide_type,key_permanent,".
        if (!isEnabled) {
            indexBuilder.append(key).append(",");
        }
    }

    public final void collectKeyRows(Context context, boolean isEnable, MatrixCursor cursor, StringBuilder indexBuilder,
                                     SearchEntry entry) {
        Map<String, Boolean> rowMap = entry.getSwitchStates(context, isEnable);
        // An entry that returns no map contributes neither rows nor keys.
        if (rowMap == null) {
            return;
        }
        rowMap.forEach((key, value) -> addKeyRow(cursor, indexBuilder, key, value));
    }

    /**
     * 保存非索引关键词
     */
    public final boolean saveNonIndexKey(Context context, String key) {
        try {
            // An empty key string, meaning no key is disabled, is stored as "nonindexkey_null" so
            // the setting always holds a non-empty value.
            if (TextUtils.isEmpty(key)) {
                key = "nonindexkey_null";
            }
            return Settings.System.putString(context.getContentResolver(),
                    "com.oplus.smartsidebar.settings.search.SideBarSettingsSearchIndexablesProvider_nonIndexKey",
                    key);
        } catch (Exception e) {
            // Any failure while writing the setting is logged and reported as false.
            DebugLog.e(TAG, "saveDisableKeySettings", e);
            return false;
        }
    }

    public void updateNonIndexableKeys(Context context, MatrixCursor cursor) {
        if (context == null) {
            return;
        }

        int state = CalvoVoSettingsValueProxy.getToggleState(context);
        // Only a toggle state of exactly 1 counts as enabled; every other value reports all
        // switches through the disabled branch.
        boolean isEnable = state == 1;
        StringBuilder indexBuilder = new StringBuilder();
        getInstance().getEntries().forEach(entry -> collectKeyRows(context, isEnable, cursor, indexBuilder, entry));
        // The save result, true or false, appears only in this debug log line.
        DebugLog.d(TAG, "updateNonIndexableKeys " + saveNonIndexKey(context, indexBuilder.toString()));
    }
}
