package com.lorrenia.mgps.joystick.map;

/**
 * The arrow bits of the emulator input; the *1 arrows are PSP's. The buttons of KeyMap.EmuMap
 * use the bits from 16 up to 32768, so none of these collide with them.
 */
public enum KeyCodes {
    KEY_UP(1),
    KEY_DOWN(1 << 1),
    KEY_LEFT(1 << 2),
    KEY_RIGHT(1 << 3),
    /**
     * The *1 arrows start at 1 << 16 = 65536, just above the highest button bit 32768.
     */
    KEY_UP1(1 << 16),
    KEY_DOWN1(1 << 17),
    KEY_LEFT1(1 << 18),
    KEY_RIGHT1(1 << 19);

    private final int value;

    KeyCodes(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
