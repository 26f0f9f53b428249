package com.melvevo;

/**
 * Message lookup for JaiI18N. No message bundle ships with the project, so a key is its own text.
 */
class PropertyUtil {

    /**
     * No lookup is done: getString("x") gives "x", and null gives null.
     */
    static String getString(String key) {
        return key;
    }
}
