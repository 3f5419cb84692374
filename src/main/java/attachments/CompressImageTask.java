package attachments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Re-encodes a picture attachment as JPEG in place, off the main thread. Parameters: the folder,
 * the file name and the JPEG quality (0-100) as text; a quality that is not a number keeps 70.
 */
public class CompressImageTask extends AsyncTask<String, Void, Boolean> {
    public static final String TAG = "APAT: " + CompressImageTask.class.getSimpleName();

    @Override
    protected Boolean doInBackground(String... params) {
        File file = new File(params[0], params[1]);
        int quality = 70;
        try {
            quality = Integer.parseInt(params[2].trim());
        } catch (NumberFormatException e) {
            Log.e(TAG, "Wrong compression value: " + params[2]);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            Log.e(TAG, "Not a picture: " + file.getAbsolutePath());
            return false;
        }
        File tmp = new File(params[0], params[1] + ".tmp");
        boolean ok = false;
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "Compressing failed: " + e.getMessage());
            ok = false;
        } finally {
            bitmap.recycle();
        }
        if (!ok || !tmp.renameTo(file)) {
            tmp.delete();
            return false;
        }
        return true;
    }
}
