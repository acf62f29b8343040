// Stand-in for the AWS Mobile SDK TransferUtility, which the served desktop AWS SDK lacks: runs
// uploads and downloads through the desktop SDK's AmazonS3 client on a background thread and
// reports each transfer's state and progress to its listener on the main thread. Paused transfers
// start again from the beginning when resumed.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final AmazonS3 s3;
    private final Context context;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Transfers live only in this instance's memory and are lost with the process, unlike the AWS
     * Mobile SDK, which stores them in a database that outlives it.
     */
    private final Map<Integer, Transfer> transfers = new ConcurrentHashMap<>();

    private TransferUtility(AmazonS3 s3, Context context) {
        this.s3 = s3;
        this.context = context;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private AmazonS3 s3;
        private Context context;

        public Builder s3Client(AmazonS3 client) {
            s3 = client;
            return this;
        }

        public Builder context(Context value) {
            context = value == null ? null : value.getApplicationContext();
            return this;
        }

        /**
         * Only the client is required here; the AWS Mobile SDK's builder also throws
         * IllegalArgumentException when no context is set.
         */
        public TransferUtility build() {
            if (s3 == null) {
                throw new IllegalArgumentException("AmazonS3 client is required");
            }
            return new TransferUtility(s3, context);
        }
    }

    private final class Transfer {
        final TransferObserver observer;
        final boolean upload;
        final String bucket;
        final String key;
        final File file;
        final ObjectMetadata metadata;
        final CannedAccessControlList acl;
        volatile Future<?> future;

        Transfer(TransferObserver observer, boolean upload, String bucket, String key, File file,
                 ObjectMetadata metadata, CannedAccessControlList acl) {
            this.observer = observer;
            this.upload = upload;
            this.bucket = bucket;
            this.key = key;
            this.file = file;
            this.metadata = metadata;
            this.acl = acl;
        }

        void start() {
            future = executor.submit(this::run);
        }

        private void run() {
            post(TransferState.IN_PROGRESS);
            try {
                if (upload) {
                    PutObjectRequest request = new PutObjectRequest(bucket, key, file);
                    if (metadata != null) {
                        request.setMetadata(metadata);
                    }
                    if (acl != null) {
                        request.setCannedAcl(acl);
                    }
                    s3.putObject(request);
                } else {
                    s3.getObject(new GetObjectRequest(bucket, key), file);
                }
                if (Thread.currentThread().isInterrupted() || observer.getState() == TransferState.PAUSED
                        || observer.getState() == TransferState.CANCELED) {
                    return;
                }
                // Progress is reported once, after the transfer ends, with the file's length as
                // both counts; the AWS Mobile SDK reports it repeatedly while bytes move.
                long length = file.length();
                mainHandler.post(() -> {
                    observer.progress(length, length);
                    TransferListener listener = observer.listener();
                    if (listener != null) {
                        listener.onProgressChanged(observer.getId(), length, length);
                    }
                });
                post(TransferState.COMPLETED);
            } catch (Exception e) {
                if (observer.getState() == TransferState.PAUSED || observer.getState() == TransferState.CANCELED) {
                    return;
                }
                mainHandler.post(() -> {
                    TransferListener listener = observer.listener();
                    if (listener != null) {
                        listener.onError(observer.getId(), e);
                    }
                });
                post(TransferState.FAILED);
            }
        }

        void post(TransferState state) {
            observer.update(state);
            mainHandler.post(() -> {
                TransferListener listener = observer.listener();
                if (listener != null) {
                    listener.onStateChanged(observer.getId(), state);
                }
            });
        }
    }

    public TransferObserver upload(String bucket, String key, File file, ObjectMetadata metadata,
                                   CannedAccessControlList cannedAcl, TransferListener listener) {
        if (file == null || !file.isFile()) {
            throw new IllegalArgumentException("Invalid file: " + file);
        }
        return submit(true, bucket, key, file, metadata, cannedAcl, listener);
    }

    public TransferObserver download(String bucket, String key, File file, TransferListener listener) {
        if (file == null) {
            throw new IllegalArgumentException("Invalid file: null");
        }
        return submit(false, bucket, key, file, null, null, listener);
    }

    private TransferObserver submit(boolean upload, String bucket, String key, File file,
                                    ObjectMetadata metadata, CannedAccessControlList acl, TransferListener listener) {
        TransferObserver observer = new TransferObserver(NEXT_ID.getAndIncrement(), listener);
        Transfer transfer = new Transfer(observer, upload, bucket, key, file, metadata, acl);
        transfers.put(observer.getId(), transfer);
        transfer.start();
        return observer;
    }

    public boolean pause(int id) {
        Transfer transfer = transfers.get(id);
        // Only COMPLETED refuses a pause here, so a failed or already paused transfer is marked
        // PAUSED again; the AWS Mobile SDK returns false for those.
        if (transfer == null || transfer.observer.getState() == TransferState.COMPLETED) {
            return false;
        }
        // The state goes straight to PAUSED; the AWS Mobile SDK first reports PENDING_PAUSE while
        // the task stops.
        transfer.post(TransferState.PAUSED);
        if (transfer.future != null) {
            transfer.future.cancel(true);
        }
        return true;
    }

    public TransferObserver resume(int id) {
        Transfer transfer = transfers.get(id);
        if (transfer == null || transfer.observer.getState() != TransferState.PAUSED) {
            return transfer == null ? null : transfer.observer;
        }
        transfer.start();
        return transfer.observer;
    }

    public boolean cancel(int id) {
        Transfer transfer = transfers.remove(id);
        if (transfer == null) {
            return false;
        }
        // CANCELED also comes at once, where the AWS Mobile SDK first reports PENDING_CANCEL.
        transfer.post(TransferState.CANCELED);
        if (transfer.future != null) {
            transfer.future.cancel(true);
        }
        return true;
    }
}
