package dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import app.util2.MimeTypes;

/**
 * Opens or shares a file of the app through its FileProvider ("<applicationId>.provider").
 */
public class FileViewer {
    private final Context context;
    private final String applicationId;

    public FileViewer(Context context, String applicationId) {
        this.context = context;
        this.applicationId = applicationId;
    }

    private Uri uriFor(File file) {
        return FileProvider.getUriForFile(context, applicationId + ".provider", file);
    }

    /**
     * Opens the file in an app that can show its type. The context may be the application
     * context, so the activity is started in a new task.
     */
    public void view(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriFor(file), MimeTypes.getMimeType(file.getName()));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, file.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Offers the file to the apps that take a shared file.
     */
    public void share(File file, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(MimeTypes.getMimeType(file.getName()));
        intent.putExtra(Intent.EXTRA_STREAM, uriFor(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, file.getName()));
    }
}
