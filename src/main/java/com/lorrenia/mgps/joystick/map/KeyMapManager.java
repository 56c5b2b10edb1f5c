package com.lorrenia.mgps.joystick.map;

import android.util.SparseArray;
import android.view.KeyEvent;

/**
 * The loaded key map of each player slot: Android key code to emulator key.
 */
public class KeyMapManager {

    private static final int SLOTS = 4;

    private static final SparseArray<SparseArray<KeyMapEvent>> maps = new SparseArray<>();

    /** Loads emuMap's default keys into every slot. */
    public static synchronized void load(KeyMap.EmuMap emuMap) {
        // Clears first so that no slot keeps keys of an emulator loaded earlier.
        maps.clear();
        for (int slot = 0; slot < SLOTS; slot++) {
            SparseArray<KeyMapEvent> map = new SparseArray<>();
            for (int i = 0; i < emuMap.keysKey.length; i++) {
                // If a key code appeared twice in defaultKeys, only the later emulator key would
                // stay.
                map.put(emuMap.defaultKeys[i], new KeyMapEvent(emuMap.keysKey[i]));
            }
            maps.put(slot, map);
        }
    }

    /** Whether a pad in this slot stands in for the on-screen keys: a map is loaded for it. */
    public static synchronized boolean virtualKeyboard(int slot) {
        SparseArray<KeyMapEvent> map = maps.get(slot);
        // An empty map counts as no map; slots outside 0 to 3 never have one.
        return map != null && map.size() > 0;
    }

    /** The emulator key of event's key code in this slot, or null if it maps to none. */
    public static synchronized KeyMapEvent getKeyMapEvent(int slot, KeyEvent event) {
        SparseArray<KeyMapEvent> map = maps.get(slot);
        // A slot never loaded gives null rather than throwing.
        return map == null ? null : map.get(event.getKeyCode());
    }
}
