/* Stand-in of the Facebook SDK's FacebookCallback (not the real SDK). */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
