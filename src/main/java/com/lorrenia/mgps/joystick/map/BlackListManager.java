package com.lorrenia.mgps.joystick.map;

import java.util.Locale;

/**
 * Input devices that are not gamepads (the phone's own keys, touch screens, virtual devices),
 * matched by a part of their name.
 */
public class BlackListManager {

    private static final String[] NAMES = {"gpio-keys", "qpnp_pon", "virtual", "touch",
            "keypad", "uinput-fpc", "headset", "accdet"};

    private static BlackListManager instance;

    /**
     * Synchronized so that two threads asking at once never create two instances.
     */
    public static synchronized BlackListManager getInstance() {
        if (instance == null) {
            instance = new BlackListManager();
        }
        return instance;
    }

    public boolean isInBlackList(String name) {
        // A device with no name is never treated as blacklisted.
        if (name == null) {
            return false;
        }
        // Locale.ROOT keeps the lowering the same on every device; under a Turkish locale
        // "VIRTUAL" would lower to a dotless i and miss.
        String lower = name.toLowerCase(Locale.ROOT);
        for (String part : NAMES) {
            // Any position counts, so "touchscreen" matches "touch".
            if (lower.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
