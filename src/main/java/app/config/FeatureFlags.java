/*
 * Process-wide mutable static switches; only testMode starts as true.
 */
package app.config;

/**
 * Global static flags.
 */
public abstract class FeatureFlags {

    public static boolean testMode = true;

    public static boolean debugMode = false;

    public static boolean enabled = false;
}
