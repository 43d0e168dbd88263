/*
 * Three lighting modes with fixed string keys; constant order is their network encoding.
 */
package com.calnotra.voxyworldgenv3.config;

public enum LightMode {
    ACCURATE("accurate"),
    SIMPLE("simple"),
    FULLBRIGHT("fullbright");

    private final String key;

    LightMode(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }
}
