/*
 * Keeps one lazily built client with 5 second connect, read and write timeouts, which lives
 * alongside NetworkConfig's 30 second one.
 */
package com.alvalin.common.network.engine;

/**
 * NetworkConfig with 5 second timeouts, for requests that must fail fast.
 */
public class ShortTimeoutNetworkConfig extends NetworkConfig {

    private static volatile ShortTimeoutNetworkConfig instance;

    private ShortTimeoutNetworkConfig() {
        super(5);
    }

    public static ShortTimeoutNetworkConfig get() {
        // Double-checked locking: the volatile field lets other threads see the fully built
        // instance.
        if (instance == null) {
            synchronized (ShortTimeoutNetworkConfig.class) {
                if (instance == null) {
                    instance = new ShortTimeoutNetworkConfig();
                }
            }
        }
        return instance;
    }
}
