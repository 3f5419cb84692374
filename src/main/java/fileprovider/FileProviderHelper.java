package fileprovider;

import android.content.Context;

/**
 * The authority of the app's FileProvider ("si.melnerix.apat.provider"), through which exported
 * files are shared.
 */
public class FileProviderHelper {
    private final String authority;

    public FileProviderHelper(Context context) {
        this.authority = context.getPackageName() + ".provider";
    }

    public String getAuthority() {
        return authority;
    }
}
