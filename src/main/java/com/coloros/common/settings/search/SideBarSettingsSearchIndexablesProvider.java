/*
 * Content provider that answers settings-search queries from the search proxies. queryXmlResources
 * emits one row per enabled proxy, with screen titles resolved in the default locale.
 * queryNonIndexableKeys emits one row per key in each proxy's key map, tagged enabled or disabled.
 * queryRawData returns an empty cursor. The proxies come from the SettingsSearchProxyManager
 * singleton, whose registration order fixes the row numbering.
 */
package com.coloros.common.settings.search;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.calvofen.settingslib.provider.ColorSearchIndexablesProvider;
import com.coloros.calvovo.utils.DebugLog;

import java.util.Locale;
import java.util.Map;

import x2.SearchColumns;

public class SideBarSettingsSearchIndexablesProvider extends ColorSearchIndexablesProvider {
    public static final String TAG = "SideBarSettingsSearchIndexablesProvider";
    public static final String SPECIAL_VARIABLE_ENABLE = "enable";
    public static final String SPECIAL_VARIABLE_DISABLE = "disable";

    /**
     * Resolves each string id and joins the results with ';' and no trailing separator; for
     * example, titles A and B give "A;B", and an empty array gives an empty string.
     */
    private static String getArrayScreenTitle(Context context, int[] screenTitle) {
        StringBuilder sb = new StringBuilder();
        int length = screenTitle.length;
        for (int i = 0; i < length; i++) {
            sb.append(context.getString(screenTitle[i]));
            if (i != length - 1) {
                sb.append(";");
            }
        }
        return sb.toString();
    }

    /**
     * Appends the key's state, so key "k" with false becomes "k;disable" and with true becomes
     * "k;enable".
     */
    private static String getSpecialKey(String key, boolean orig) {
        StringBuilder sb = new StringBuilder(key);
        if (orig) {
            sb.append(";").append(SPECIAL_VARIABLE_ENABLE);
        } else {
            sb.append(";").append(SPECIAL_VARIABLE_DISABLE);
        }
        return sb.toString();
    }

    /**
     * If the default locale already equals the first locale of the resources configuration, the
     * context is reused. Otherwise a copy of the configuration is set to the default locale, so
     * strings resolve in that language.
     */
    private static Context getContextForQuery(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        Locale configurationLocale = configuration.getLocales().get(0);
        Locale defaultLocale = Locale.getDefault();
        if (defaultLocale.equals(configurationLocale)) {
            return context;
        }
        Configuration defaultLocaleConfiguration = new Configuration(configuration);
        defaultLocaleConfiguration.setLocale(defaultLocale);
        return context.createConfigurationContext(defaultLocaleConfiguration);
    }

    @Override
    public boolean onCreate() {
        DebugLog.d(TAG, "onCreate ");
        return true;
    }

    @Override
    public Cursor queryRawData(String[] projection) {
        // The cursor has the raw columns but no rows.
        return new MatrixCursor(SearchColumns.RAW_COLUMNS);
    }

    @Override
    public Cursor queryNonIndexableKeys(String[] columns) {
        final MatrixCursor cursor = new MatrixCursor(SearchColumns.NON_INDEXABLE_KEYS_COLUMNS);
        SettingsSearchProxyManager.getInstance().getProxies().forEach(proxy -> {
            Map<String, Boolean> results = proxy.getKeyMap(getContext());
            // A proxy that returns null contributes no rows.
            if (results == null) {
                return;
            }
            results.forEach((key, enable) -> {
                final Object[] rowData = new Object[1];
                rowData[0] = SideBarSettingsSearchIndexablesProvider.getSpecialKey(key, enable);
                cursor.addRow(rowData);
                if (DebugLog.isDebuggable()) {
                    DebugLog.d(TAG, "queryNonIndexableKeys" + rowData[0]);
                }
            });
        });
        return cursor;
    }

    @Override
    public Cursor queryXmlResources(String[] projection) {
        Context context = getContext();
        DebugLog.d(TAG, " into queryXmlResources");
        final MatrixCursor cursor = new MatrixCursor(SearchColumns.XML_RES_COLUMNS);
        final int dataSize = SettingsSearchProxyManager.getInstance().getDataSize();
        // Index i is the proxy's position in the manager list; it is passed to getResData and also
        // feeds column 0.
        for (int i = 0; i < dataSize; i++) {
            AbsSettingsSearchProxy proxy = SettingsSearchProxyManager.getInstance().getProxy(i);
            // Disabled proxies are skipped, so row ids can have gaps: if the second of three is
            // disabled, the rows carry 2 and 4.
            if (!proxy.isEnable(context)) {
                continue;
            }
            Context localeConfigContext = getContextForQuery(context);
            final Object[] rowData = new Object[SearchColumns.XML_RES_COLUMNS.length];
            // Column 0 is the list position plus two, so the first proxy gets 2.
            rowData[0] = i + 2;
            rowData[1] = proxy.getResData(i).titleRes;
            // Only the screen title is resolved to text here, through the default-locale context;
            // the title and summary stay resource ids.
            rowData[2] = SideBarSettingsSearchIndexablesProvider.getArrayScreenTitle(localeConfigContext, proxy.getScreenTitle());
            rowData[3] = proxy.getResData(i).summaryRes;
            rowData[4] = proxy.getTargetAction();
            // Columns 4 to 6 form the launch target: the action, this app's package and the
            // activity class.
            rowData[5] = context.getPackageName();
            rowData[6] = proxy.getTargetClass();
            cursor.addRow(rowData);
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, SideBarSettingsSearchIndexablesProvider.getArrayScreenTitle(localeConfigContext, proxy.getScreenTitle()));
            }
        }
        return cursor;
    }
}
