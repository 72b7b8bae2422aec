/*
 * Callback with one method for an error message and one for a success event string.
 */
package com.renrerex.Interfacce_manager;

public interface BookingCallack {
    void onError(String error);

    void onSuccess(String event);
}
