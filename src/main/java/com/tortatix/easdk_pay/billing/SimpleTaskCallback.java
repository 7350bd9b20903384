package com.tortatix.easdk_pay.billing;

/**
 * Thie callback will handle the onFailure and onCancel to onFailed.
 */
public abstract class SimpleTaskCallback<T> implements TaskCallback<T> {
    @Override
    public void onFailure() {
        onFailed();
    }

    @Override
    public void onCancel() {
        onFailed();
    }

    /**
     * Receives both failures and cancellations, which cannot be told apart here.
     */
    public abstract void onFailed();
}
