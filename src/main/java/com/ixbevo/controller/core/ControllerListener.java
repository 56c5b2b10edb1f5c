package com.ixbevo.controller.core;

/**
 * Receives a gamepad's keys (Android key codes), sticks and connection states.
 */
public interface ControllerListener {

    void onKeyDown(int keyCode, PadKeyEvent event);

    void onKeyUp(int keyCode, PadKeyEvent event);

    void onKeyPressure(int keyCode, float pressure, PadKeyEvent event);

    void onLeftStick(float x, float y, PadMotionEvent event);

    void onRightStick(float x, float y, PadMotionEvent event);

    void onStateEvent(PadStateEvent state);
}
