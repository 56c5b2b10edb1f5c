package com.lorrenia.mgps.joystick.map;

import android.view.KeyEvent;

public class KeyMap {

    /**
     * Each emulator's buttons: keysKey holds their input bits as decimal strings, and
     * defaultKeys the Android key code that each one takes by default, in the same order.
     */
    public enum EmuMap {
        /** The arcade emulator: four buttons, coin and start. */
        FBA(new String[]{"16", "32", "64", "128", "256", "512"},
                new int[]{KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B,
                        KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_Y,
                        KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.KEYCODE_BUTTON_START}),
        /** Cross, circle, square, triangle, L, R, select, start; the stick goes as motion. */
        PSP(new String[]{"16", "32", "64", "128", "256", "512", "1024", "2048"},
                new int[]{KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B,
                        KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_Y,
                        KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_R1,
                        KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.KEYCODE_BUTTON_START}),
        /** The X pad takes the d-pad as buttons, then A, B and start. */
        WSC(new String[]{"16", "32", "64", "128", "256", "512", "1024"},
                new int[]{KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT,
                        KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_LEFT,
                        KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B,
                        KeyEvent.KEYCODE_BUTTON_START});

        /**
         * Each string is a power of two from 16 = 1 << 4 upward, so the bits of several buttons
         * held at once can be ORed without overlap.
         */
        public final String[] keysKey;
        /**
         * Must be at least as long as keysKey: KeyMapManager.load indexes it by keysKey's length.
         */
        final int[] defaultKeys;

        /**
         * The arrays are kept, not copied, so a change to one changes the constant for every
         * caller.
         */
        EmuMap(String[] keysKey, int[] defaultKeys) {
            this.keysKey = keysKey;
            this.defaultKeys = defaultKeys;
        }
    }
}
