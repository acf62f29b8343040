/*
 * Backs up the side bar settings as two files in the settings directory under the engine's backup
 * root. The JSON from BackupRestoreProxyManager.handleBackup goes into smartsidebar.xml, and the
 * user list is written to userlist.xml through CalvoVoFileUtil. onCreate must run first, since
 * onBackup reads the engine config and record count stored there. The write loop shares mIsPause,
 * mIsCancel and mPauseLock with onPause, onContinue and onCancel, so a paused backup waits on the
 * lock until it is continued or cancelled. onDestroy reports the final counts and a result code
 * chosen only by whether cancel was requested.
 */
package com.coloros.common.backuprestore;

import android.content.Context;
import android.os.Bundle;

import com.coloros.calvovo.utils.DebugLog;
import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.compat.DataSizeUtils;
import com.oplus.backup.sdk.component.BRPluginHandler;
import com.oplus.backup.sdk.component.plugin.BackupPlugin;
import com.oplus.backup.sdk.host.listener.ProgressHelper;
import com.oplus.smartsidebar.utils.CalvoVoFileUtil;
import com.oplus.smartsidebar.utils.ConfigPathHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class SideBarSettingsBackupPlugin extends BackupPlugin {
    private static final String TAG = "SideBarSettingsBackupPlugin";
    private BREngineConfig mBackupConfig;
    private int mCompleteCount;
    private boolean mIsCancel;
    private boolean mIsPause;
    private int mMaxCount;
    /**
     * Monitor the write loop waits on while paused; onContinue and onCancel notify it.
     */
    private Object mPauseLock = new Object();

    @Override
    public void onBackup(Bundle bundle) {
        BufferedWriter bufferedWriter = null;
        try {
            String backupRootPath = mBackupConfig.getBackupRootPath();
            String fileName = backupRootPath + File.separator + ConfigPathHelper.SETTING_DIR + File.separator + "smartsidebar.xml";

            String filePath = mBackupConfig.getBackupRootPath() + File.separator +
                    ConfigPathHelper.SETTING_DIR + File.separator + "userlist" + ".xml";

            FileDescriptor descriptor = getFileDescriptor(fileName);
            FileDescriptor userFileDescriptor = getFileDescriptor(filePath);

            OutputStreamWriter fileWriter = new OutputStreamWriter(new FileOutputStream(descriptor), "UTF-8");

            FileOutputStream fos = new FileOutputStream(userFileDescriptor);
            // The user list is written in full here, before the loop, so pausing or cancelling
            // never affects it.
            CalvoVoFileUtil.getInstance().writeUserListToXml(getContext(), fos);

            bufferedWriter = new BufferedWriter(fileWriter);

            // mMaxCount is 1 (see getMaxCount), so the loop writes the JSON string once and
            // reports progress 1 of 1.
            if (mMaxCount > 0) {
                while (!mIsCancel && mCompleteCount < mMaxCount) {
                    synchronized (mPauseLock) {
                        // The flag is re-checked after every wakeup, so a notify only releases the
                        // loop once mIsPause is false; an interrupt just goes back to waiting.
                        while (mIsPause) {
                            try {
                                DebugLog.d(TAG, "on pause wait lock here");
                                mPauseLock.wait();
                            } catch (InterruptedException e) {
                                // do nothing
                            }
                        }
                    }
                    // handleBackup returns compact single-line JSON, which keeps one record per
                    // line for the restore side that splits the file on newlines.
                    bufferedWriter.write(BackupRestoreProxyManager.getInstance().handleBackup(getContext()));
                    mCompleteCount++;
                    Bundle progressBundle = new Bundle();
                    ProgressHelper.putMaxCount(progressBundle, mMaxCount);
                    ProgressHelper.putCompletedCount(progressBundle, mCompleteCount);
                    getPluginHandler().updateProgress(progressBundle);
                }
                bufferedWriter.flush();
            }
        } catch (IOException ioException) {
            // Write failures are only logged; the completed count stays at what was reached, and
            // onDestroy reports that count.
            DebugLog.e(TAG, ioException.getMessage());
        } finally {
            if (bufferedWriter != null) {
                try {
                    // Closing the buffered writer also closes the settings stream beneath it.
                    bufferedWriter.close();
                } catch (IOException closeException) {
                    DebugLog.e(TAG, closeException.getMessage());
                }
            }
        }
        DebugLog.d(TAG, "onBackup");
    }

    @Override
    public void onCancel(Bundle bundle) {
        // Clearing the pause flag before notifying lets a waiting loop leave its wait, then see
        // mIsCancel and stop.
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
        // Fixed here so onPrepare, onPreview and onBackup all see the same count.
        mMaxCount = getMaxCount();
        mBackupConfig = config;
        DebugLog.d(TAG, "onCreate");
    }

    @Override
    public Bundle onDestroy(Bundle bundle) {
        Bundle result = new Bundle();
        ProgressHelper.putBRResult(result, mIsCancel ? 3 : 1);
        ProgressHelper.putMaxCount(result, mMaxCount);
        // The counts show how far the loop got, e.g. 1 of 1 after a full run or 0 of 1 if
        // cancelled before the first write.
        ProgressHelper.putCompletedCount(result, mCompleteCount);
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onDestroy:" + result);
        }
        return result;
    }

    @Override
    public void onPause(Bundle bundle) {
        // Takes effect at the next loop iteration; a write already under way finishes first.
        mIsPause = true;
    }

    @Override
    public Bundle onPrepare(Bundle bundle) {
        Bundle result = new Bundle();
        result.putInt("max_count", mMaxCount);
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onPrepare:" + result);
        }
        return result;
    }

    @Override
    public Bundle onPreview(Bundle bundle) {
        Bundle result = new Bundle();
        // The size estimate is derived from a fixed per-record figure and mMaxCount, here one
        // record.
        long estimateSize = DataSizeUtils.estimateSize(336, mMaxCount);
        ProgressHelper.putMaxCount(result, mMaxCount);
        ProgressHelper.putPreviewDataSize(result, estimateSize);
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onPreview:" + result);
        }
        return result;
    }

    private int getMaxCount() {
        // One record, because the whole settings JSON is written as a single line.
        return 1;
    }
}
