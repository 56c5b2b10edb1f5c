package com.lorrenia.mgps.joystick.map;

/**
 * The emulator key that an Android key maps to.
 */
public class KeyMapEvent {

    private final String emuKey;

    /**
     * Built by KeyMapManager.load, emuKey is one of the decimal strings of EmuMap.keysKey, such as
     * "16".
     */
    public KeyMapEvent(String emuKey) {
        this.emuKey = emuKey;
    }

    public String getEmuKey() {
        return emuKey;
    }
}
