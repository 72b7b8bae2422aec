/*
 * Callback that reports either an error text or an event name together with its raw payload
 * string.
 */
package com.renrerex.Interface_Manager;

public interface Socket_Response_Callback {
    void onError(String error);

    void onSuccess(String eventName, String tobeParse);
}
