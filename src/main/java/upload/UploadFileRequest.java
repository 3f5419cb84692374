package upload;

import java.io.File;

/**
 * A file to upload, its MIME type and the listener told of the progress.
 */
public class UploadFileRequest {

    public interface UploadProgressListener {
        void onProgress(UploadInfo uploadInfo);
    }

    private final File file;
    private final String mimeType;
    private final UploadProgressListener listener;

    public UploadFileRequest(File file, String mimeType, UploadProgressListener listener) {
        this.file = file;
        this.mimeType = mimeType;
        this.listener = listener;
    }

    public File getFile() {
        return file;
    }

    public String getMimeType() {
        return mimeType;
    }

    public UploadProgressListener getListener() {
        return listener;
    }
}
