/*
 * File and memory-mapping helpers for loading font data: resources and streams are copied into
 * uniquely named files in the app cache directory, and files or content URIs are mapped read-only
 * into ByteBuffers. I/O failures are reported as false or null rather than thrown, and each stream
 * or descriptor these methods open is closed before they return. buildUriBufferMap maps each
 * successful FontInfo URI once for later lookup.
 */
package app.typeface;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import androidx.core.provider.FontsContractCompat;

@SuppressWarnings({"deprecation", "NullAway"})
public abstract class TypefaceCompatUtil {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public static ByteBuffer createBufferFromResource(
            Context context, Resources resources, int id) {
        File tmpFile = createTempFontFile(context);
        if (tmpFile == null) {
            return null;
        }
        try {
            if (!writeResourceToFile(tmpFile, resources, id)) {
                return null;
            }
            // The file is deleted right after mapping; on Android's Linux kernel a mapping stays
            // readable after its file is unlinked, so the buffer outlives the temp file.
            return mapFile(tmpFile);
        } finally {
            tmpFile.delete();
        }
    }

    public static boolean writeResourceToFile(File file, Resources resources, int id) {
        InputStream is = null;
        try {
            is = resources.openRawResource(id);
            // The resource stream is opened and closed here, while copyStreamToFile only reads it.
            return copyStreamToFile(file, is);
        } finally {
            closeQuietly(is);
        }
    }

    public static boolean copyStreamToFile(File outFile, InputStream inputStream) {
        // Disk writes are allowed for the current thread while copying and the previous policy is
        // restored in finally, so StrictMode does not flag the writes even on the main thread.
        android.os.StrictMode.ThreadPolicy old = android.os.StrictMode.allowThreadDiskWrites();
        FileOutputStream outputStream = null;
        try {
            // false truncates any existing content, so a reused file holds only the new bytes.
            outputStream = new FileOutputStream(outFile, false);
            byte[] buffer = new byte[1024];
            int readLen;
            while ((readLen = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readLen);
            }
            return true;
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil",
                    "Error copying resource contents to temp file: " + e.getMessage());
            return false;
        } finally {
            closeQuietly(outputStream);
            android.os.StrictMode.setThreadPolicy(old);
        }
    }

    public static File createTempFontFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) return null;
        // Process and thread ids plus a counter from 0 to 99 make the name unique, e.g. pid 1234
        // and tid 1240 try .font1234-1240-0 first; createNewFile fails for an existing name, so
        // the loop moves on and returns null after 100 tries.
        final String prefix = ".font" + android.os.Process.myPid() + "-"
                + android.os.Process.myTid() + "-";
        for (int i = 0; i < 100; ++i) {
            File file = new File(cacheDir, prefix + i);
            try {
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException e) {
                // ignore
            }
        }
        return null;
    }

    public static ByteBuffer mapFontUri(
            Context context, CancellationSignal cancellationSignal,
            Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        try (ParcelFileDescriptor descriptor =
                     resolver.openFileDescriptor(uri, "r", cancellationSignal)) {
            if (descriptor == null) {
                return null;
            } else {
                try (FileInputStream fis = new FileInputStream(descriptor.getFileDescriptor())) {
                    FileChannel fc = fis.getChannel();
                    long fontSize = fc.size();
                    ByteBuffer buffer = null;
                    // The whole file from offset 0 is mapped; a mapping stays valid after the
                    // channel and descriptor are closed by the try-with-resources blocks.
                    buffer=fc.map(FileChannel.MapMode.READ_ONLY, (long) 0, fontSize);

                    return buffer;
                }
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static ByteBuffer mapFile(File file) {
        try (FileInputStream inputStream = new FileInputStream(file)) {
            FileChannel fileChannel = inputStream.getChannel();
            long size = fileChannel.size();
            ByteBuffer byteBuffer = null;
            byteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
            return byteBuffer;
        } catch (IOException e) {
            return null;
        }
    }

    public static Map buildUriBufferMap(
            Context context, FontsContractCompat.FontInfo[] fonts, CancellationSignal cancellationSignal) {
        HashMap<Uri, ByteBuffer> buffers = new HashMap<Uri, ByteBuffer>();
        for (FontsContractCompat.FontInfo font : fonts) {
            // A non-zero result code means the provider did not return that font, so it is
            // skipped; repeated URIs are mapped only once and keep their first buffer, which is
            // null if mapping failed.
            if (font.getResultCode() != 0) {
                continue;
            }
            Uri uri = font.getUri();
            if (buffers.containsKey(uri)) {
                continue;
            }
            ByteBuffer byteBuffer = mapFontUri(context, cancellationSignal, uri);
                buffers.put(uri, byteBuffer);

        }
        return Collections.unmodifiableMap(buffers);
    }
}
