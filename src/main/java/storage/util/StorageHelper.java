/*
 * Builds the SD card path store through SdCardPathStore.Companion.create, always passing the
 * application context instead of the caller's context.
 */
package storage.util;

import android.content.Context;

import app.prefs.SdCardPathStore;

import kotlin.jvm.internal.Intrinsics;

public abstract class StorageHelper {
    public static final SdCardPathStore getStorage(Context context) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        SdCardPathStore.Companion companion = SdCardPathStore.Companion;
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        return companion.create(applicationContext);
    }
}
