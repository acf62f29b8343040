/*
 * Holds the state shared by upload and download tasks: an id, an upload flag, a cancel flag, a
 * TaskState starting at NEW, and the TransferObserver of the running transfer. Subclasses
 * implement pause and clearTask to move themselves within TaskManager's task sets.
 */
package andes.oplus.transmitFileKit.task;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;

/**
 * 任务抽象类
 *
 */
public abstract class BaseTask {
    public String taskId;
    public Boolean upload = false;
    public Boolean canceled = false;
    public TaskState status = TaskState.NEW;
    public TransferObserver observer;

    public Boolean getCanceled() {
        return canceled;
    }

    public TransferObserver getObserver() {
        return observer;
    }

    public TaskState getStatus() {
        return status;
    }

    public String getTaskId() {
        return taskId;
    }

    public Boolean getUpload() {
        return upload;
    }

    public void setObserver(TransferObserver observer) {
        this.observer = observer;
    }

    public void setStatus(TaskState status) {
        this.status = status;
    }
    /**
     * Implementations stop the running transfer, if there is one, and move the task into
     * TaskManager's paused set.
     */
    public abstract void pause();

    /**
     * Takes the task out of TaskManager's active and paused sets.
     */
    public abstract void clearTask();

}
