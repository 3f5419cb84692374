package storage.util;

import android.content.Context;

import app.prefs.SdCardPathStore;

import sd.NullChecks;

public abstract class StorageHelper {
    public static final SdCardPathStore getStorage(Context context) {
        NullChecks.checkNotNullParameter(context, "<this>");
        SdCardPathStore.Factory companion = SdCardPathStore.Companion;
        // Creates the store from the application context, not the one passed in. A null context
        // fails the parameter check first.
        Context applicationContext = context.getApplicationContext();
        NullChecks.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        return companion.create(applicationContext);
    }
}
