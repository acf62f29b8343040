package com.heytap.msp.sdk.base.common.executor.impl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Stand-in for the service SDK's worker pool.
public class DefaultExecutor {
    private static final DefaultExecutor INSTANCE = new DefaultExecutor();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static DefaultExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}
