/*
 * Immutable record of one gamepad key press or release. The constructor stores time, device id,
 * name, key code, action and pressure. Getters expose the device id, name, key code and action,
 * but not the time or the pressure.
 */
package com.ixbevo.controller.core;

/**
 * A key of a gamepad: action 0 is down, 1 is up; pressure runs from 0 to 1.
 */
public class PadKeyEvent {

    private final long eventTime;
    private final int deviceId;
    private final String name;
    private final int keyCode;
    private final int action;
    private final float pressure;

    public PadKeyEvent(long eventTime, int deviceId, String name, int keyCode, int action,
            float pressure) {
        this.eventTime = eventTime;
        this.deviceId = deviceId;
        this.name = name;
        this.keyCode = keyCode;
        this.action = action;
        this.pressure = pressure;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public int getAction() {
        return action;
    }
}
