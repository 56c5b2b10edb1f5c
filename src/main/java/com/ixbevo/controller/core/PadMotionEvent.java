package com.ixbevo.controller.core;

/**
 * A stick of a gamepad, x and y from -1 to 1; key code 200 is the left stick, 201 the right.
 */
public class PadMotionEvent {

    private final long eventTime;
    private final int deviceId;
    private final String name;
    private final int keyCode;
    private final float x;
    private final float y;

    /**
     * Values are stored as given; x and y are not clamped to -1..1, and keyCode is not checked
     * against 200 or 201.
     */
    public PadMotionEvent(long eventTime, int deviceId, String name, int keyCode, float x, float y) {
        this.eventTime = eventTime;
        this.deviceId = deviceId;
        this.name = name;
        this.keyCode = keyCode;
        this.x = x;
        this.y = y;
    }

    public String getName() {
        return name;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
