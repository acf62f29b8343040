/*
 * Restores the side bar settings written by the matching backup plugin. onPrepare reads
 * smartsidebar.xml from the settings directory under the engine's restore root, splits it into
 * lines, and opens a descriptor for userlist.xml. onRestore then passes each line in order, with
 * that descriptor, to BackupRestoreProxyManager.handleRestore and reports progress after each one.
 * onCreate, onPrepare and onRestore must run in that order, since each relies on fields the
 * previous one set. Pause, continue and cancel share flags and a lock with the restore loop as on
 * the backup side, and onDestroy reports how far the loop got.
 */
package com.coloros.common.backuprestore;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.coloros.calvovo.utils.DebugLog;
import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.component.BRPluginHandler;
import com.oplus.backup.sdk.component.plugin.RestorePlugin;
import com.oplus.backup.sdk.host.listener.ProgressHelper;
import com.oplus.smartsidebar.utils.ConfigPathHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class SideBarSettingsRestorePlugin extends RestorePlugin {
    private static final int DEFAULT_BUFFER_SIZE = 512;
    private static final String TAG = "SideBarSettingsRestorePlugin";
    private BRPluginHandler mBRPluginHandler;
    private int mCompleteCount;
    /**
     * One entry per line of the settings file; stays null when the file is missing or empty, and
     * mMaxCount then stays 0.
     */
    private String[] mContent;
    private boolean mIsCancel;
    private boolean mIsPause;
    private int mMaxCount;
    private Object mPauseLock = new Object();
    private BREngineConfig mRestoreConfig;
    /**
     * Passed unchanged to every handleRestore call, so each proxy's descriptor restore receives
     * the same user list descriptor.
     */
    private FileDescriptor mUserFileDescriptor;

    /**
     * Returns the whole file at path as UTF-8 text, or null if it cannot be opened or read.
     */
    private String getContent(String path) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream =
                new FileInputStream(getFileDescriptor(path, 268435456));
            // Reads 512-byte chunks until read returns -1 and decodes only at the end, so a
            // multi-byte character split across chunks stays intact.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            while (true) {
                int read = fileInputStream.read(buffer, 0, DEFAULT_BUFFER_SIZE);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            return byteArrayOutputStream.toString("utf-8");
        } catch (IOException e) {
            DebugLog.e(TAG, e.getMessage());
        } catch (NullPointerException e) {
            DebugLog.e(TAG, e.getMessage());
        } catch (IndexOutOfBoundsException e) {
            DebugLog.e(TAG, e.getMessage());
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException closeException) {
                    DebugLog.e(TAG, closeException.getMessage());
                }
            }
        }
        return null;
    }

    @Override
    public void onCancel(Bundle bundle) {
        mIsCancel = true;
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
            DebugLog.d(TAG, "onCancel mLock.notifyAll()");
        }
    }

    @Override
    public void onContinue(Bundle bundle) {
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
            DebugLog.d(TAG, "onContinue mPauseLock.notifyAll()");
        }
    }

    @Override
    public void onCreate(Context context, BRPluginHandler handler, BREngineConfig config) {
        super.onCreate(context, handler, config);
        // Kept for the progress updates sent from onRestore.
        mBRPluginHandler = handler;
        mRestoreConfig = config;
        DebugLog.d(TAG, "onCreate:" + config);
    }

    @Override
    public Bundle onDestroy(Bundle bundle) {
        Bundle result = new Bundle();
        ProgressHelper.putBRResult(result, mIsCancel ? 3 : 1);
        ProgressHelper.putMaxCount(result, mMaxCount);
        ProgressHelper.putCompletedCount(result, mCompleteCount);
        Log.d(TAG, "onDestroy:" + result);
        return result;
    }

    @Override
    public void onPause(Bundle bundle) {
        mIsPause = true;
    }

    @Override
    public Bundle onPrepare(Bundle bundle) {
        String restoreRootPath = mRestoreConfig.getRestoreRootPath();
        String path = restoreRootPath + File.separator + ConfigPathHelper.SETTING_DIR + File.separator + "smartsidebar.xml";
        String userFilePath = mRestoreConfig.getRestoreRootPath() + File.separator +
                ConfigPathHelper.SETTING_DIR + File.separator + "userlist.xml";

        // Opened even when the settings file turns out empty, though onRestore then never uses it.
        mUserFileDescriptor = getFileDescriptor(userFilePath);
        String content = getContent(path);
        if (!TextUtils.isEmpty(content)) {
            // split drops trailing empty strings, so "A\nB\n" gives two records and mMaxCount 2;
            // an empty line in the middle still counts, and its parse failure in handleRestore is
            // only logged.
            mContent = content.split("\n");
            mMaxCount = mContent.length;
        } else {
            DebugLog.w(TAG, "content is empty");
        }
        Bundle result = new Bundle();
        // max_count tells the engine how many records the restore will step through.
        result.putInt("max_count", mMaxCount);
        DebugLog.d(TAG, "onPrepare:" + result);
        return result;
    }

    @Override
    public Bundle onPreview(Bundle bundle) {
        return null;
    }

    @Override
    public void onRestore(Bundle bundle) {
        // Skipped when onPrepare found no content, which also keeps a null mContent from being
        // indexed.
        if (mMaxCount > 0) {
            while (!mIsCancel && mCompleteCount < mMaxCount) {
                synchronized (mPauseLock) {
                    while (mIsPause) {
                        try {
                            DebugLog.d(TAG, "on pause wait lock here");
                            mPauseLock.wait();
                        } catch (InterruptedException interruptedException) {
                            // do nothing
                        }
                    }
                }
                // mCompleteCount doubles as the index into mContent. The loop bound keeps it below
                // mContent.length, and after a cancel it tells how many lines were applied.
                BackupRestoreProxyManager.getInstance().handleRestore(getContext(), mContent[mCompleteCount], mUserFileDescriptor);
                mCompleteCount++;
                Bundle progressBundle = new Bundle();
                ProgressHelper.putMaxCount(progressBundle, mMaxCount);
                ProgressHelper.putCompletedCount(progressBundle, mCompleteCount);
                mBRPluginHandler.updateProgress(progressBundle);
            }
        }
        DebugLog.d(TAG, "onRestore");
    }
}
