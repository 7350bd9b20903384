package com.brimemex.onesdk.onesdkcore.param;

/**
 * One named value read from the channel config.
 */
public final class Param {
    private final String name;
    private final String value;
    private final boolean required;

    public Param(String name, String value, boolean required) {
        this.name = name;
        this.value = value;
        this.required = required;
    }

    /**
     * Throws NumberFormatException if the value is not an int.
     */
    public int getIntValue() {
        return Integer.parseInt(value);
    }
}
