// Stand-in for com.mikepenz:aboutlibraries (LibsBuilder). The registry serves the 10.x UI artifact
// (10.6.3), but it needs material 1.8.0 and core-ktx 1.10.0, whose resources do not link against
// the API-29 framework this build uses; 10.10.0 is not served. Only start(Context) is provided: it
// lists the libraries in a plain dialog instead of opening the library's own screen.
package com.mikepenz.aboutlibraries;

import android.app.AlertDialog;
import android.content.Context;

public class LibsBuilder {

    public static final String[] LIBRARIES = {
            "AndroidX (AppCompat, Core, Fragment, Lifecycle, RecyclerView, ...)",
            "Kotlin standard library, kotlinx.coroutines",
            "Gson",
            "RxJava, RxAndroid",
            "EventBus",
            "ObjectBox",
            "Joda-Time Android",
            "Glide",
            "Material Dialogs",
            "SimpleStorage",
            "ZXing",
            "PDFjet"
    };

    public String activityTitle = "Open source libraries";

    public LibsBuilder() {
    }

    public LibsBuilder withActivityTitle(String title) {
        this.activityTitle = title;
        return this;
    }

    public void start(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(activityTitle)
                .setItems(LIBRARIES, null)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
