package com.tortatix.dfga.sdk.utils;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the checks' tasks on a pool of their own: each of them blocks on the network.
 */
public class TaskExecutor {
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void execute(AsyncTask task, Object... params) {
        task.executeOnExecutor(pool, params);
    }
}
