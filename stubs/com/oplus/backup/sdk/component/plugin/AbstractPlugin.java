// Stand-in for the vendor backup framework's plugin base: the host calls onCreate, onPrepare, the work
// call (onBackup / onRestore) and onDestroy; getFileDescriptor opens a file of the backup folder.
package com.oplus.backup.sdk.component.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.component.BRPluginHandler;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPlugin {
    private Context mContext;
    private BRPluginHandler mHandler;
    private final List<ParcelFileDescriptor> mOpened = new ArrayList<>();

    public void onCreate(Context context, BRPluginHandler handler, BREngineConfig config) {
        mContext = context;
        mHandler = handler;
    }

    public abstract Bundle onPrepare(Bundle bundle);

    public abstract Bundle onPreview(Bundle bundle);

    public abstract void onPause(Bundle bundle);

    public abstract void onContinue(Bundle bundle);

    public abstract void onCancel(Bundle bundle);

    public Bundle onDestroy(Bundle bundle) {
        synchronized (mOpened) {
            for (ParcelFileDescriptor pfd : mOpened) {
                try { pfd.close(); } catch (IOException ignored) { }
            }
            mOpened.clear();
        }
        return bundle;
    }

    public Context getContext() {
        return mContext;
    }

    public BRPluginHandler getPluginHandler() {
        return mHandler;
    }

    /** A backup plugin opens its files for writing, a restore plugin for reading. */
    protected abstract int defaultMode();

    public FileDescriptor getFileDescriptor(String path) {
        return getFileDescriptor(path, defaultMode());
    }

    public FileDescriptor getFileDescriptor(String path, int mode) {
        try {
            File file = new File(path);
            if ((mode & ParcelFileDescriptor.MODE_CREATE) != 0 && file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, mode);
            synchronized (mOpened) {
                mOpened.add(pfd);
            }
            return pfd.getFileDescriptor();
        } catch (IOException e) {
            return null;
        }
    }
}
