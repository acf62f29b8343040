package com.coloros.common.backuprestore;

import android.content.Context;

import java.io.FileDescriptor;
import java.util.Map;

/**
 * Backup & Restore Proxy
 */
public abstract class AbsBackupRestoreProxy {

    /**
     * Resolved per subclass at construction, so each proxy logs under its own class name;
     * anonymous subclasses get an empty name.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Execute backup
     * @param context Context
     * @return Map<String,String>
     */
    public abstract Map<String,String> onBackup(Context context);

    /**
     * Handling recovery data
     * @param context Context
     * @param data data
     */
    public abstract void onRestore(Context context, Map<String,String> data);

    /**
     * Execute restore
     * @param context Context
     * @param data data
     */
    public abstract void onRestore(Context context, FileDescriptor data);

    /**
     * Get identity type of data
     *
     * @return category
     */
    public abstract String getCategory();

}
