package com.beldedor.ads.adapter.model;

/**
 * The ad networks, each with the name that adapters report as their type.
 */
public enum AdNetwork {
    /**
     * Compare getType strings with getValue; the constant names are upper case.
     */
    ADMOB("admob"),
    ADCOLONY("adcolony"),
    APPNEXT("appnext"),
    VUNGLE("vungle");

    private final String value;

    AdNetwork(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
