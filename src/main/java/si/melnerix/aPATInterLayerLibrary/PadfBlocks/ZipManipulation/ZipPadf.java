/*
 * Packs files below a source directory into a zip archive created in a destination directory,
 * naming each entry by its path relative to the source. Each public entry point opens the archive
 * stream and hands it to a private walker. ZipFiles adds the whole tree, ZipBackupFiles adds only
 * the .backup files lying directly in the source, and ZipFilesPattern filters top-level files by a
 * name suffix. The walkers write into the one ZipOutputStream, zip and zipPattern copy file data
 * through zipFile, and the public method closes the stream after the walk.
 */
package si.melnerix.aPATInterLayerLibrary.PadfBlocks.ZipManipulation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipPadf {

    private static final String TAG = "APAT> " + ZipPadf.class.getSimpleName();

    /**
     * The archive is closed only when the walk returns normally; an IOException propagates
     * straight out of this method.
     */
    public static void ZipBackupFiles(File sourceFile,File destinationDirectory, String destinationFilename)
            throws IOException
    {
        // An existing file with this name is truncated and replaced.
        File zipFile = new File(destinationDirectory, destinationFilename);
        FileOutputStream oDest = new FileOutputStream(zipFile);
        ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(oDest));
        zipBackupFiles(sourceFile, sourceFile, zipOutputStream);
        zipOutputStream.close();
    }

    public static void ZipFiles(File sourceFile, File destinationDirectory, String destinationFilename)
            throws IOException
    {
        File zipFile = new File(destinationDirectory, destinationFilename);
        FileOutputStream oDest = new FileOutputStream(zipFile);
        ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(oDest));
        try
        {
            zip(sourceFile, sourceFile, zipOutputStream);
        }
        finally
        {
            // Closing in finally also writes the zip directory, so a failed walk still leaves a
            // closed, possibly partial archive.
            zipOutputStream.close();
        }
    }

    public static void ZipFilesPattern(File sourceFile, File destinationDirectory, String destinationFilename, String pattern)
    {
        try
        {
            File zipFile = new File(destinationDirectory, destinationFilename);
            FileOutputStream oDest = new FileOutputStream(zipFile);
            ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(oDest));
            try
            {
                zipPattern(sourceFile, sourceFile, zipOutputStream, pattern);
            }
            finally
            {
                zipOutputStream.close();
            }
        }
        catch (Throwable throwable)
        {
            // sneakyThrow never returns; the throw keyword only satisfies the compiler, and
            // checked exceptions such as IOException leave this method even though it declares
            // none.
            throw sneakyThrow(throwable);
        }
    }

    private static final void zip(File sourceFile, File oRootDir, ZipOutputStream zipOutputStream)
        throws IOException
    {
        // sourceFile must be a listable directory: listFiles returns null otherwise, and reading
        // files.length then throws NullPointerException.
        File files[] = sourceFile.listFiles();
        byte byteBuffer[] = new byte[fileChunk];
        for (int i = 0, bufferLength = files.length; i < bufferLength; i++)
        {
            if (!files[i].isDirectory())
            {
                zipFile(files[i], oRootDir, zipOutputStream, byteBuffer);
            }
            else
            {
                // Directory entries end in '/', so a folder is recorded even when it holds no
                // files; root /data/x and folder /data/x/a give the entry a/.
                zipOutputStream.putNextEntry(new ZipEntry((new StringBuilder()).append(files[i].getPath().substring(1 + oRootDir.getPath().length())).append("/").toString()));
                // Recursion keeps oRootDir unchanged so entry names stay relative to the top
                // source directory.
                zip(files[i], oRootDir, zipOutputStream);
            }
        }
    }

    /**
     * Writes one file as an entry named by its path below oRootDir: the root path plus one
     * separator is stripped, so root "/data/x" and file "/data/x/a/b.txt" give the entry "a/b.txt".
     */
    private static void zipFile(File file, File oRootDir, ZipOutputStream zipOutputStream, byte[] byteBuffer)
            throws IOException
    {
        int bytesRead;
        BufferedInputStream generalList = new BufferedInputStream(new FileInputStream(file), fileChunk);
        try
        {
            zipOutputStream.putNextEntry(new ZipEntry(file.getPath().substring(1 + oRootDir.getPath().length())));
            // The buffer is shared by all files of one directory level; only the first bytesRead
            // bytes of each read are written.
            while ((bytesRead = generalList.read(byteBuffer, 0, fileChunk)) != -1)
                zipOutputStream.write(byteBuffer, 0, bytesRead);
        }
        finally
        {
            generalList.close();
        }
    }

    /**
     * Adds only files whose names end in .backup and that sit directly in sourceFile;
     * subdirectories are not entered.
     */
    private static final void zipBackupFiles(File sourceFile, File oRootDir, ZipOutputStream zipOutputStream)
            throws IOException
    {
        File files[] = sourceFile.listFiles();
        byte byteBuffer[] = new byte[fileChunk];
        int bytesRead;
        for (int i = 0, bufferLength = files.length; i < bufferLength; i++)
        {
            if (!files[i].isDirectory())
            {
                if (files[i].getName().endsWith(".backup"))
                {
                    FileInputStream fileInputStream = new FileInputStream(files[i]);
                    BufferedInputStream generalList = new BufferedInputStream(fileInputStream, fileChunk);
                    zipOutputStream.putNextEntry(new ZipEntry(files[i].getPath().substring(1 + oRootDir.getPath().length())));
                    while ((bytesRead = generalList.read(byteBuffer, 0, fileChunk)) != -1)
                        zipOutputStream.write(byteBuffer, 0, bytesRead);
                    generalList.close();
                }
            }

        }
    }

    /**
     * The suffix test applies only to files directly in sourceFile: for each subdirectory an entry
     * is written and zip adds its whole content, so with pattern .xml a file sub/a.txt is still
     * archived.
     */
    private static final void zipPattern(File sourceFile, File oRootDir, ZipOutputStream zipOutputStream, String pattern)
            throws IOException
    {
        File files[] = sourceFile.listFiles();
        byte byteBuffer[] = new byte[fileChunk];
        for (int i = 0, bufferLength = files.length; i < bufferLength; i++)
        {
            if (files[i].isDirectory())
            {
                zipOutputStream.putNextEntry(new ZipEntry((new StringBuilder()).append(files[i].getPath().substring(1 + oRootDir.getPath().length())).append("/").toString()));
                zip(files[i], oRootDir, zipOutputStream);
            }
            else
            if (files[i].getName().endsWith(pattern))
            {
                zipFile(files[i], oRootDir, zipOutputStream, byteBuffer);
            }
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
    {
        // Generic casts are erased, so this cast never fails at run time; with T inferred as
        // RuntimeException at the call site, the compiler accepts throwing a checked exception
        // unchecked.
        throw (T) throwable;
    }

    /**
     * Used both as the read buffer size and as the BufferedInputStream buffer size.
     */
    private static final int fileChunk = 2048;

}
