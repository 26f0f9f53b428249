/*
 * Looks up a text by key by delegating to PropertyUtil.getString.
 */
package com.melvevo;

class JaiI18N {

    public static String getString(String key) {
        return PropertyUtil.getString(key);
    }
}
