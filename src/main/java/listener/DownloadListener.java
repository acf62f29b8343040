/*
 * Receives object storage transfer events for one download task and turns them into task status
 * changes, callback calls and reports. A completed transfer marks the task finished, clears it,
 * tells the callback and reports the time taken since the task started. A failed transfer clears
 * the task, tells the callback with 10003 and reports the error. Progress is passed on as a whole
 * percentage.
 */
package listener;

import andes.oplus.transmitFileKit.manager.ReportManager;
import andes.oplus.transmitFileKit.task.DownloadTask;
import andes.oplus.transmitFileKit.task.TaskState;
import andes.oplus.transmitFileKit.util.TransmitLog;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

/**
 * Transfer kit (andes.oplus.transmitFileKit): follows a file's download from object storage into
 * the task's final path. Progress and the end go to the task's callback; a failed transfer ends
 * the task with 10003.
 */
public class DownloadListener implements TransferListener {
    private static final String TAG = "DownloadListener";
    private final DownloadTask task;

    public DownloadListener(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void onStateChanged(int id, TransferState state) {
        TransmitLog.debug(TAG, task.getFileName() + " state " + state);
        // States other than IN_PROGRESS, COMPLETED and FAILED change nothing.
        switch (state) {
            case IN_PROGRESS:
                task.setStatus(TaskState.OCS_DOWNLOADING);
                break;
            case COMPLETED:
                // The task is cleared before the callback runs, and the report is sent after it.
                task.setStatus(TaskState.OCS_DOWNLOAD_FINISH);
                task.clearTask();
                task.getCallback().onDownloadFinish();
                // The duration is the time from the task's start time to now, in milliseconds.
                ReportManager.reportDownloadFinish(task, System.currentTimeMillis() - task.getStartTime());
                break;
            case FAILED:
                task.clearTask();
                task.getCallback().onDownloadException(10003);
                ReportManager.reportDownloadError(task, 10003, "object storage download failed");
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        // A total of 0 or less is skipped, so there is no division by zero. The product is
        // computed in long before the cast: 512 of 2048 bytes gives 25.
        if (bytesTotal > 0) {
            task.getCallback().onDownloading((int) (bytesCurrent * 100 / bytesTotal));
        }
    }

    @Override
    public void onError(int id, Exception ex) {
        // Only logs. The task is ended only through the FAILED state above.
        TransmitLog.error(TAG, ex);
    }
}
