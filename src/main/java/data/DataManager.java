package data;

import android.content.Context;

/**
 * Holder of the application's data sources; PatApplication creates it and refreshes it before
 * handing it out. It caches nothing yet, so a refresh has nothing to reload.
 */
public class DataManager {
    private final Context context;

    public DataManager(Context context) {
        this.context = context;
    }

    public void refresh() {
    }
}
