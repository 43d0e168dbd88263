/*
 * Two engine modes with fixed string keys; constant order is their network encoding.
 */
package com.calnotra.voxyworldgenv3.config;

public enum EngineMode {
    PIPELINE("pipeline"),
    TICKET("ticket");

    private final String key;

    EngineMode(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }
}
