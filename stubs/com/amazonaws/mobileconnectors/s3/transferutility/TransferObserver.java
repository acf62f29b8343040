// Stand-in for the AWS Mobile SDK transfer observer, which the served desktop AWS SDK lacks: one
// transfer's id, state and byte counts, and the listener its changes go to.
package com.amazonaws.mobileconnectors.s3.transferutility;

public class TransferObserver {
    private final int id;
    private volatile TransferState state = TransferState.WAITING;
    private volatile long bytesTransferred;
    private volatile long bytesTotal;
    private volatile TransferListener listener;

    TransferObserver(int id, TransferListener listener) {
        this.id = id;
        this.listener = listener;
    }

    public int getId() {
        return id;
    }

    public TransferState getState() {
        return state;
    }

    public long getBytesTransferred() {
        return bytesTransferred;
    }

    public long getBytesTotal() {
        return bytesTotal;
    }

    public void setTransferListener(TransferListener transferListener) {
        listener = transferListener;
    }

    public void cleanTransferListener() {
        listener = null;
    }

    TransferListener listener() {
        return listener;
    }

    void update(TransferState newState) {
        state = newState;
    }

    void progress(long current, long total) {
        bytesTransferred = current;
        bytesTotal = total;
    }
}
