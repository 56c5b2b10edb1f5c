package com.ixbevo.controller.core;

/**
 * A gamepad link's state: 0 disconnected, 1 connected, 2 connecting, 8 connection failed;
 * connection is 0 off, 1 on, 2 not (yet) on.
 */
public class PadStateEvent {

    private final long eventTime;
    private final int deviceId;
    private final String name;
    private final int state;
    private final int connection;
    private final String address;

    /**
     * Any int is kept for state and connection; nothing checks them against the codes listed
     * above.
     */
    public PadStateEvent(long eventTime, int deviceId, String name, int state, int connection,
            String address) {
        this.eventTime = eventTime;
        this.deviceId = deviceId;
        this.name = name;
        this.state = state;
        this.connection = connection;
        this.address = address;
    }

    public int getState() {
        return state;
    }
}
