package com.platform.usercenter.tools.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

// Stand-in for the user-centre background executor: one shared worker pool.
public class BackgroundExecutor {
    private static final Executor WORK = Executors.newCachedThreadPool();

    public static Executor getWorkExecutor() {
        return WORK;
    }
}
