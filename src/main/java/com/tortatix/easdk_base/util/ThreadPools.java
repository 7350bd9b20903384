/*
 * Holds one shared cached thread pool, created at class initialization, which starts threads on
 * demand and reuses idle ones.
 */
package com.tortatix.easdk_base.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class ThreadPools {

    public static final Executor EXECUTOR;


    static {
        EXECUTOR = Executors.newCachedThreadPool();

    }

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}
