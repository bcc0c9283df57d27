/*
 * Carries a result string on success. The default onFailed does nothing, so an implementer that
 * skips it ignores failures silently.
 */
package com.my.banana.common.listener;

public interface SaveCallback {

    void onSuccess(String result);

    default void onFailed(String message) {
    }
}
