/*
 * Collects settings from every registered backup proxy into one JSON string, and spreads such a
 * string back over the proxies on restore. Proxies are held in a map keyed by their category, and
 * the JSON holds one nested object per category with that proxy's string pairs. A single lazily
 * created instance is shared. Proxies are registered only in its constructor, so the map does not
 * change after construction.
 */
package com.coloros.common.backuprestore;

import android.content.Context;

import com.coloros.calvovo.backuprestore.CalvoVoBackupRestoreProxy;
import com.coloros.calvovo.utils.DebugLog;

import java.io.FileDescriptor;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backup & Restore Proxy Manager
 */
final class BackupRestoreProxyManager {

    private static final String TAG = "BackupRestoreProxyManager";

    /**
     * A second proxy reporting the same category would replace the first, so categories must be
     * distinct.
     */
    private final Map<String, AbsBackupRestoreProxy> mProxies;

    /**
     * volatile so the double-checked read in getInstance never sees a partly built manager.
     */
    private static volatile BackupRestoreProxyManager sInstance;

    private BackupRestoreProxyManager() {
        mProxies = new HashMap<>();
        //Add proxy if needed
        addProxy(new CalvoVoBackupRestoreProxy());
    }

    private void addProxy(AbsBackupRestoreProxy proxy){
        mProxies.put(proxy.getCategory(), proxy);
    }

    public static BackupRestoreProxyManager getInstance(){
        if (sInstance == null){
            synchronized (BackupRestoreProxyManager.class){
                if (sInstance == null){
                    sInstance = new BackupRestoreProxyManager();
                }
            }
        }

        return sInstance;
    }

    public String handleBackup(Context context){
        DebugLog.d(TAG, "handleBackup");

        JSONObject data = new JSONObject();

        // Each proxy's map becomes one nested object: category "a" returning {x="1"} yields
        // {"a":{"x":"1"}}. A proxy that returns null adds no key, and a pair that fails to go in
        // is logged and dropped without stopping the others.
        mProxies.forEach((category, proxy) -> {
            Map<String, String> onBackup = proxy.onBackup(context);
            if (onBackup != null){
                JSONObject temp = new JSONObject();
                onBackup.forEach((key, value) -> {
                    try {
                        temp.put(key, value);
                    } catch (JSONException e) {
                        DebugLog.e(TAG, "handleBackup", e);
                    }
                });
                try {
                    data.put(category, temp);
                } catch (JSONException e) {
                    DebugLog.e(TAG, "handleBackup", e);
                }
            }
        });

        // With no proxies, or only null maps, this is "{}".
        return data.toString();
    }

    public void handleRestore(Context context, String content){
        handleRestore(context, content, null);
    }

    public void handleRestore(Context context, String content, FileDescriptor data) {
        DebugLog.d(TAG, "handleRestore");

        try {
            // Content that is not a JSON object is logged and nothing is restored.
            JSONObject jsonObject = new JSONObject(content);

            mProxies.forEach((category, proxy) -> {
                // Proxies whose category is absent from the content are not called, and content
                // keys with no matching proxy are ignored.
                if (jsonObject.has(category)){
                    try {
                        JSONObject jsonData = jsonObject.getJSONObject(category);
                        Map<String,String> mapData = new HashMap<>();
                        jsonData.keys().forEachRemaining(key -> {
                            try {
                                mapData.put(key, jsonData.getString(key));
                            } catch (JSONException e) {
                                DebugLog.e("add data error", "handleRestore", e);
                            }
                        });

                        // For each matched proxy the map call runs before the descriptor call; the
                        // descriptor is null when the two-argument overload was used.
                        proxy.onRestore(context, mapData);
                        proxy.onRestore(context, data);
                    } catch (JSONException e) {
                        DebugLog.e("get json object error","handleRestore", e);
                    }
                }
            });

        } catch (JSONException e) {
            DebugLog.e("build json object error", "handleRestore", e);
        }
    }
}
