/*
 * Stores an SD card path in the SharedPreferences file "apat", opened in mode 0 (MODE_PRIVATE).
 * Companion.create builds a store in the same way as the constructor.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class SdCardPathStore {
    public static final Companion Companion = new Companion();
    public final Context context;
    public final SharedPreferences prefs;

    public SdCardPathStore(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("apat", 0);
    }

    public final void saveSdCardPath(String sdCardPath) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so no success or error result comes back.
        this.prefs.edit().putString("sd_card_path_2", sdCardPath).apply();
    }

    public static final class Companion {
        public final SdCardPathStore create(Context context) {
            return new SdCardPathStore(context);
        }

        public Companion() {
        }
    }
}
