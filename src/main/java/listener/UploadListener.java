/*
 * Receives object storage transfer events for one upload task. A completed transfer marks the task
 * finished and hands it to TaskManager's main handler, which carries out the next steps. A failed
 * transfer clears the task, tells the callback with 10003 and reports the error. Progress is
 * passed on as a whole percentage.
 */
package listener;

import andes.oplus.transmitFileKit.manager.ReportManager;
import andes.oplus.transmitFileKit.manager.TaskManager;
import andes.oplus.transmitFileKit.task.TaskState;
import andes.oplus.transmitFileKit.task.UploadTask;
import andes.oplus.transmitFileKit.util.TransmitLog;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

/**
 * Transfer kit (andes.oplus.transmitFileKit): follows a file's upload to object storage. Progress
 * goes to the task's callback; when the bytes are stored the task moves on to its thumbnail and
 * finish steps (TaskManager message 2000); a failed transfer ends the task with 10003.
 */
public class UploadListener implements TransferListener {
    private static final String TAG = "UploadListener";
    private final UploadTask task;

    public UploadListener(UploadTask task) {
        this.task = task;
    }

    @Override
    public void onStateChanged(int id, TransferState state) {
        TransmitLog.debug(TAG, task.getFileName() + " state " + state);
        // States other than IN_PROGRESS, COMPLETED and FAILED change nothing.
        switch (state) {
            case IN_PROGRESS:
                task.setStatus(TaskState.OCS_UPLOADING);
                break;
            case COMPLETED:
                task.setStatus(TaskState.OCS_UPLOAD_FINISH);
                // The next steps run on TaskManager's main handler, not here; the callback is
                // given no finish call at this point.
                TaskManager.getInstance().mainHandler.obtainMessage(2000, task).sendToTarget();
                break;
            case FAILED:
                // The task is cleared before the callback is told and the error is reported.
                task.clearTask();
                task.getCallback().onUploadException(10003);
                ReportManager.reportUploadError(task, 10003, "object storage upload failed");
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        // A total of 0 or less is skipped, so there is no division by zero. The product is
        // computed in long before the cast: 300 of 1200 bytes gives 25.
        if (bytesTotal > 0) {
            task.getCallback().onUploading((int) (bytesCurrent * 100 / bytesTotal));
        }
    }

    @Override
    public void onError(int id, Exception ex) {
        // Only logs. The task is ended only through the FAILED state above.
        TransmitLog.error(TAG, ex);
    }
}
