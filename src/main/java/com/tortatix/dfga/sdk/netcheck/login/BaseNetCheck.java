package com.tortatix.dfga.sdk.netcheck.login;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * A network check: runs as a task on the executor its subclass gives.
 */
public abstract class BaseNetCheck extends AsyncTask<Object, Object, Object> {

    protected abstract ThreadPoolExecutor getExecutor();

    /**
     * Starts the check.
     */
    public void start() {
        executeOnExecutor(getExecutor());
    }
}
