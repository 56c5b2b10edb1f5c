package com.lorrenia.mgps.joystick;

import android.animation.TimeInterpolator;

/**
 * One breath: eases from 0 up to 1 at the middle and back down to 0 at the end.
 */
public class EaseBreathInterpolator implements TimeInterpolator {

    @Override
    public float getInterpolation(float input) {
        // Input 0 gives 0, 0.25 gives 0.5, 0.5 gives 1 and 1 gives 0 again.
        return (float) ((1 - Math.cos(2 * Math.PI * input)) / 2);
    }
}
