/*
 * Copies content bundled in the app's assets into app storage and publishes images to the shared
 * Pictures gallery. Each install method lists one asset folder and streams the chosen files
 * through StorageUtils.saveStream into a directory taken from StorageUtils.getDirectory with the
 * application context. Some then act on the saved copy: demo archives are unpacked through
 * MainActivity, and sample logos are decoded and re-encoded into the gallery. The shared installer
 * instance has no fields, so its methods can be called in any order.
 */
package si.melnerix.apat;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.UUID;

import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

import storage.StorageUtils;

import app.util.LogTag;

public abstract class AssetHelpers {
    public static final AssetInstaller installer = new AssetInstaller();

    public static final class AssetInstaller {
        public final void installDemoProjects(AssetManager assetManager) throws IOException {
            String[] importElements = assetManager.list("imports");
            Objects.requireNonNull(importElements);
            for (String string : importElements) {
                Objects.requireNonNull(string);
                // Only .padfx archives are imported; other names in imports are ignored.
                if (string.endsWith(".padfx")) {
                    InputStream inputStream = assetManager.open("imports/" + string);
                    File saveStream = StorageUtils.saveStream(inputStream, StorageUtils.getDirectory(PatApplication.getContext(), InterLayerBase.IMPORT_DIRECTORY, true) + "/" + string);
                    MainActivity.Companion companion = MainActivity.Companion;
                    Objects.requireNonNull(saveStream);
                    // A failed unpack is only logged, and the loop moves on to the next archive.
                    if (companion.unzipPadfFile(saveStream)) {
                        Log.i(LogTag.logPrefix, "Created demo file: " + saveStream.getAbsolutePath());
                    } else {
                        Log.e(LogTag.logPrefix, "Error importing demo project: " + saveStream.getAbsolutePath());
                    }
                }
            }
        }

        public final void installXmlTemplates(AssetManager assetManager) throws IOException {
            String[] importElements = assetManager.list("xmls");
            Objects.requireNonNull(importElements);
            for (String string : importElements) {
                Objects.requireNonNull(string);
                if (string.endsWith(".padf") || string.endsWith(".xml")) {
                    InputStream inputStream = assetManager.open("xmls/" + string);
                    StringBuilder stringBuilder = new StringBuilder();
                    // Each template gets a fresh random UUID folder under the project directory,
                    // so every run installs another copy instead of overwriting the last one.
                    stringBuilder.append(StorageUtils.getDirectory(PatApplication.getContext(), InterLayerBase.PROJECT_DIRECTORY + "/" + UUID.randomUUID(), true));
                    stringBuilder.append('/');
                    stringBuilder.append(string);
                    StorageUtils.saveStream(inputStream, stringBuilder.toString());
                }
            }
        }

        public final void saveImageFile(File inputFile,  ContentResolver resolver) throws IOException {
            Log.e("file path",inputFile.getAbsolutePath());
            Log.e("file name",inputFile.getName());

            Bitmap image = BitmapFactory.decodeFile(inputFile.getAbsolutePath());
            // BitmapFactory.decodeFile returns null for a file it cannot decode, so a non-image
            // file ends here in NullPointerException.
            Objects.requireNonNull(image);

            saveBitmapToGallery(image, inputFile.getName(), resolver);
        }

        /**
         * Every file in logos is copied, with no extension filter, to the sample logo directory
         * and then added to the gallery; an IOException is printed and ends the loop, skipping the
         * remaining logos.
         */
        public final void installSampleLogos(AssetManager assetManager,  ContentResolver resolver) {
            try {
                String[] list = assetManager.list("logos");
                Objects.requireNonNull(list);
                for(String fileName : list)
                {
                    File saved = StorageUtils.saveStream(assetManager.open("logos/" + fileName), StorageUtils.getDirectory(PatApplication.getContext(), InterLayerBase.SAMPLE_LOGO_DIRECTORY, true) + "/" + fileName);
                    Objects.requireNonNull(saved);
                    saveImageFile(saved, resolver);
                }
            }catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Copies the same logos assets into the logo directory, without touching the gallery.
         */
        public final void installLogos(AssetManager assetManager) throws IOException {
            String[] list = assetManager.list("logos");
            Objects.requireNonNull(list);
            for (String str : list) {
                InputStream inputStream = assetManager.open("logos/" + str);
                StorageUtils.saveStream(inputStream, StorageUtils.getDirectory(PatApplication.getContext(), InterLayerBase.LOGO_DIRECTORY, true) + "/" + str);
            }
        }

        public final void saveBitmapToGallery(Bitmap bitmap, String imageTitle, ContentResolver contentResolver) throws IOException {
            OutputStream outputStream;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                /**
                 * Creates new image file in external storage
                 * Scoped storage solution for android api 29 and above
                 */
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, imageTitle);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // When insert returns no Uri, the stream stays null and the method returns without
                // writing or reporting anything.
                outputStream = uri != null ? contentResolver.openOutputStream(uri) : null;
            } else {
                // Before API 29, a plain file named by imageTitle is written into the public
                // Pictures folder.
                File image = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).toString(), imageTitle);
                outputStream = new FileOutputStream(image);
            }
            if (outputStream != null) {
                try {
                    // The bitmap is always stored as JPEG at quality 100 under the given title,
                    // whatever format the source file had.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                } finally {
                    // The stream is closed in finally even when compress throws.
                    outputStream.close();
                }
            }
        }
    }
}
