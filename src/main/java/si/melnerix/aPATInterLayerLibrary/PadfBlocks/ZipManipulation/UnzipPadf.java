/*
 * Extracts every entry of a zip archive into a destination directory and reports success as a
 * boolean instead of throwing. Directory entries are created in place. File entries are first
 * checked against the canonical destination path, then get their parent folders made, and are then
 * copied in fileChunk-sized reads. Any exception stops extraction, closes whichever streams are
 * open and returns false, so entries written before the failure stay on disk.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.ZipManipulation;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Class to unzip a PADF file.
 */

public class UnzipPadf
{
    // Log tag
    private static final String TAG = "APAT> " + UnzipPadf.class.getSimpleName();
    /**
     * Size in bytes of the copy buffer used for each file entry.
     */
    public static final int fileChunk = 2048;

    public static boolean UnzipFiles(String oDestDir, String oZipFile)
    {
        ZipInputStream zipInputStream = null;
        FileOutputStream fileOutputStream = null;
        try
        {
            FileInputStream fileInputStream = new FileInputStream(oZipFile);
            zipInputStream = new ZipInputStream(fileInputStream);

            ZipEntry zipEntry = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null)
            {
                Log.v("Decompress", "Unzipping " + zipEntry.getName());

                if (zipEntry.isDirectory())
                    _dirChecker(oDestDir, zipEntry.getName());
                else
                {
                    // Skip entries that would be written outside the destination directory
                    File outFile = new File(oDestDir, zipEntry.getName());
                    // Appending the separator makes the prefix test exact: with destination /d, an
                    // entry ../d2/x resolves to /d2/x, which starts with /d but not with /d/, so
                    // it is skipped.
                    if (!outFile.getCanonicalPath().startsWith(new File(oDestDir).getCanonicalPath() + File.separator))
                    {
                        Log.w(TAG, "Skipping entry outside destination: " + zipEntry.getName());
                        continue;
                    }
                    File parentDir = outFile.getParentFile();
                    if (parentDir != null && !parentDir.isDirectory())
                        parentDir.mkdirs();
                    fileOutputStream = new FileOutputStream(oDestDir + "/" + zipEntry.getName());
                    byte[] buffer = new byte[fileChunk];
                    int count;
                    while ((count = zipInputStream.read(buffer, 0, buffer.length)) >= 0)
                        fileOutputStream.write(buffer, 0, count);
                    zipInputStream.closeEntry();
                    fileOutputStream.flush();
                    // Each file entry gets its own output stream, closed here before the next
                    // entry is read.
                    fileOutputStream.close();
                }
            }

            zipInputStream.close();
            return true;

        } catch (Exception e)
        {
            Log.e(TAG, "Unzip Failed!", e);
            // Either stream may still be null if the failure came before it was opened;
            // _closeQuietly returns at once for null.
            _closeQuietly(fileOutputStream);
            _closeQuietly(zipInputStream);
            return false;
        }
    }

    /**
     * Creates destDir/dirName with any missing parents when it is not already a directory; the
     * result of mkdirs is not checked.
     */
    private static void _dirChecker(String destDir, String dirName)
    {
        File newDir = new File(destDir + "/" + dirName);
        if (!newDir.isDirectory())
            newDir.mkdirs();
    }

    /**
     * Closes the given stream if it is not null, ignoring any error raised while closing.
     */
    private static void _closeQuietly(Closeable closeable)
    {
        if (closeable == null)
            return;
        try
        {
            closeable.close();
        } catch (IOException ignored)
        {
        }
    }
}
