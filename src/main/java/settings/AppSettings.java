package settings;

import android.content.Context;

import fileprovider.FileProviderHelper;

/**
 * Reads the value the JSON export hands on with its file: the authority under which the file is
 * shared.
 */
public class AppSettings {
    private final Context context;

    public AppSettings(Context context) {
        this.context = context;
    }

    public String readValue() {
        return new FileProviderHelper(context).getAuthority();
    }
}
