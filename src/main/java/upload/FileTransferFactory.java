package upload;

import android.content.Context;
import android.preference.PreferenceManager;

import si.melnerix.apat.PatApplication;

/**
 * Gives the transfer to the organizer server. Its address is the setting "organizer_host"; by
 * default a server on this machine.
 */
public final class FileTransferFactory {
    public static final String HOST_KEY = "organizer_host";
    public static final String DEFAULT_HOST = "http://127.0.0.1:8080";

    private FileTransferFactory() {
    }

    public static String getHost() {
        Context context = PatApplication.getContext();
        if (context == null) return DEFAULT_HOST;
        return PreferenceManager.getDefaultSharedPreferences(context).getString(HOST_KEY, DEFAULT_HOST);
    }

    /**
     * Null when no server address is set.
     */
    public static FileTransfer getFileTransfer() {
        String host = getHost();
        if (host == null || host.trim().isEmpty()) return null;
        return new FileTransfer(host.trim());
    }
}
