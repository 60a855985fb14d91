package com.weldeno.flygonetwork.utils;

/**
 * Holds the one Engine of the app; ShadowsocksApplication initialises it with itself.
 */
public class Task {
    private static final Engine ENGINE = new Engine();

    public static Engine engine() {
        return ENGINE;
    }
}
