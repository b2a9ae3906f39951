/*
 * Holds a key and a value string set at construction; only getters are provided, so neither
 * changes afterwards.
 */
package com.velronex.GfxEngine.Control;

public final class KeyValuePair {
    private String key;
    private String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getValue() {
        return this.value;
    }
}
