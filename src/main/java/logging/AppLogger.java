/*
 * Wraps android.util.Log under one shared instance. Each write method checks an enabled flag
 * first, and the static methods and Tagged read that flag on the shared instance. d and logError
 * are aliases of debug and error. The properties and store are only read by logException, which
 * prints them with the stack trace.
 */
package logging;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's logger: writes to the Android log while enabled and keeps the properties and store
 * name that are attached to each report.
 */
public class AppLogger {
    private static final String TAG = "aPAT";

    public static final AppLogger instance = new AppLogger();
    /**
     * A second name for the same object, so setEnabled through either name switches the same flag.
     */
    public static final AppLogger logger = instance;

    /**
     * Insertion order is kept, so properties print in the order they were first set; setting a key
     * again replaces its value in place.
     */
    private final Map<String, String> properties = new LinkedHashMap<>();
    private boolean enabled = true;
    private String store;

    public static AppLogger getInstance() {
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

    public void log(String message) {
        // String.valueOf lets a null message log as the text null.
        if (enabled) Log.i(TAG, String.valueOf(message));
    }

    public void d(String message) {
        debug(message);
    }

    public void debug(String message) {
        if (enabled) Log.d(TAG, String.valueOf(message));
    }

    public void error(String message) {
        if (enabled) Log.e(TAG, String.valueOf(message));
    }

    public void logError(String message) {
        error(message);
    }

    public void logException(Throwable throwable) {
        if (enabled) Log.e(TAG, "Exception " + properties + " store " + store, throwable);
    }

    public static void warn(String message) {
        if (instance.enabled) Log.w(TAG, String.valueOf(message));
    }

    public static void error(Throwable throwable, String message) {
        if (instance.enabled) Log.e(TAG, String.valueOf(message), throwable);
    }

    public static Tagged tag(String tag) {
        return new Tagged(tag);
    }

    /** A log line under its own tag. */
    public static final class Tagged {
        private final String tag;

        Tagged(String tag) {
            this.tag = tag;
        }

        public void write(String message) {
            if (instance.enabled) Log.i(tag, String.valueOf(message));
        }
    }
}
