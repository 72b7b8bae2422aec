package com.renrerex.utility;

/**
 * Socket event names: socket.io's own events first, then the ones shared with the server.
 */
public enum ServerSocketEvents {

    connect("connect"), disconnect("disconnect"),
    connectError("connect_error"), timeout("connect_timeout"),

    UPDATE_PROVIDER("UpdateProvider"),
    PROVIDER_STSTUS("ProviderStatus"),
    SERVER_CHANNEL("ServerChannel"),
    BOOKING_STATUS("BookingStatus"),
    BOOKING_LISTENER("BookingListener"),
    ACCEPT_NEW_ORDER("AcceptNewOrder");

    public String value;

    ServerSocketEvents(String value) {
        this.value = value;
    }
}
