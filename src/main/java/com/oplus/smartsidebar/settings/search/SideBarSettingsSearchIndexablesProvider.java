/*
 * Exposes the side bar's settings pages to system settings search as a content provider.
 * queryXmlResources walks every entry held by SettingsSearchProxyManager and keeps those whose
 * isAvailable check passes. It emits one row per kept entry, in INDEXABLES_XML_RES_COLUMNS order.
 * Availability and titles are resolved through getContextForQuery, so they follow the locale from
 * AppPlatformUtils.getConfiguration() when it differs from the app's own. Non-indexable keys are
 * filled in by the same manager, and raw data is an empty cursor.
 */
package com.oplus.smartsidebar.settings.search;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.calvofen.settingslib.provider.ColorSearchIndexablesProvider;
import com.coloros.calvovo.utils.DebugLog;
import com.oplus.smartsidebar.utils.AppPlatformUtils;

import java.util.Locale;

import calvovo.settings.SearchEntry;
import calvovo.settings.SettingsSearchProxyManager;

import android.provider.SearchIndexablesContract;

public class SideBarSettingsSearchIndexablesProvider extends ColorSearchIndexablesProvider {

    public static final String TAG = "SideBarSettingsSearchIndexablesProvider";

    @Override
    public boolean onCreate() {
        DebugLog.d(TAG, "onCreate ");
        // Returning true tells the framework the provider started; nothing is loaded here.
        return true;
    }

    @Override
    public Cursor queryNonIndexableKeys(String[] projection) {
        MatrixCursor matrixCursor = new MatrixCursor(SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS);
        // The manager appends whatever key rows it has, and the cursor is returned as the manager
        // left it.
        SettingsSearchProxyManager.getInstance().updateNonIndexableKeys(getContext(), matrixCursor);
        return matrixCursor;
    }

    @Override
    public Cursor queryRawData(String[] projection) {
        // No raw entries are indexed: the cursor has the raw-data columns but no rows.
        return new MatrixCursor(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS);
    }

    @Override
    public Cursor queryXmlResources(String[] projection) {
        Context context = getContext();
        DebugLog.d(TAG, " into queryXmlResources");
        MatrixCursor matrixCursor = new MatrixCursor(SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS);
        int entryCount = SettingsSearchProxyManager.getInstance().getEntryCount();
        // Resolved once before the loop so every entry's availability check and title lookup use
        // the same, possibly relocalized, context.
        Context contextForQuery = getContextForQuery(context);
        for (int i = 0; i < entryCount; i++) {
            SearchEntry entry = SettingsSearchProxyManager.getInstance().getEntry(i);
            if (entry.isAvailable(contextForQuery)) {
                // Cells are placed by index, so their order must match INDEXABLES_XML_RES_COLUMNS;
                // the first cell is the entry index plus 2, giving 2 for entry 0 and 4 for entry
                // 2.
                Object[] row = new Object[SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS.length];
                row[0] = Integer.valueOf(i + 2);
                row[1] = entry.getPageInfo(i).xmlResId;
                row[2] = getArrayScreenTitle(contextForQuery, entry.getTitleResIds());
                row[3] = entry.getPageInfo(i).iconResId;
                row[4] = entry.getAction();
                // The package name comes from the original context; a configuration context made
                // from it names the same package.
                row[5] = context.getPackageName();
                row[6] = entry.getActivityName();
                matrixCursor.addRow(row);
                // The joined title is rebuilt only when DebugLog.isDebuggable() is true, so
                // otherwise the extra getString calls are skipped.
                if (DebugLog.isDebuggable()) {
                    DebugLog.d(TAG, getArrayScreenTitle(contextForQuery, entry.getTitleResIds()));
                }
            }
        }
        return matrixCursor;
    }

    /**
     * Joins the strings for the given resource ids with ';' and no trailing separator, so two ids
     * whose strings are "Side bar" and "Apps" give "Side bar;Apps", and an empty array gives an
     * empty string. Each id must resolve in the given context, or getString throws.
     */
    private static String getArrayScreenTitle(Context context, int[] titleResIds) {
        StringBuilder sb = new StringBuilder();
        int length = titleResIds.length;
        for (int i = 0; i < length; i++) {
            sb.append(context.getString(titleResIds[i]));
            if (i != length - 1) {
                sb.append(";");
            }
        }
        return sb.toString();
    }

    /**
     * Returns a context whose primary locale matches the one from
     * AppPlatformUtils.getConfiguration(). It falls back to the given context when either
     * configuration is null, the locales already match, or anything throws.
     */
    private static Context getContextForQuery(Context context) {
        try {
            Configuration configuration = context.getResources().getConfiguration();
            if (configuration == null) {
                DebugLog.d(TAG, "getContextForQuery configuration is null");
                return context;
            }
            Locale currentLocale = configuration.getLocales().get(0);
            Locale systemLocale = null;
            Configuration systemConfiguration = AppPlatformUtils.getConfiguration();
            if (systemConfiguration != null) {
                DebugLog.d(TAG, "configuration1 = " + systemConfiguration);
                systemLocale = systemConfiguration.getLocales().get(0);
            }
            if (DebugLog.isDebuggable()) {
                StringBuilder sb = new StringBuilder();
                sb.append("getContextForQuery currentLocale=");
                sb.append(currentLocale != null ? currentLocale.toLanguageTag() : "");
                sb.append(" systemLocale=");
                sb.append(systemLocale != null ? systemLocale.toLanguageTag() : "");
                DebugLog.d(TAG, sb.toString());
            }
            if (systemLocale == null) {
                DebugLog.d(TAG, "getContextForQuery systemLocale is null");
                return context;
            } else if (systemLocale.equals(currentLocale)) {
                return context;
            } else {
                // Copies the app configuration so only the locale changes and the provider's own
                // resources keep their configuration; the returned context resolves strings in the
                // system locale.
                Configuration queryConfiguration = new Configuration(configuration);
                queryConfiguration.setLocale(systemLocale);
                return context.createConfigurationContext(queryConfiguration);
            }
        } catch (Exception e) {
            DebugLog.d(TAG, "getContextForQuery error " + e.getMessage());
            return context;
        }
    }
}
