package com.tortatix.easdk_pay.billing;

/**
 * Callback for the result of an asynchronous task.
 */
interface TaskCallback<T> {

    /**
     * Callback for when the operation is a success.
     *
     * @param result the result of the operation.
     */
    void onSuccess(T result);

    /**
     * Callback for when the operation is a failure.
     */
    void onFailure();

    /**
     * Callback for when the operation is canceled.
     */
    void onCancel();
}
