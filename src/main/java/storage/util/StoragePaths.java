/*
 * Works out storage root paths on the device and turns raw paths and document-tree URIs into
 * user-facing labels. getStorageDirectories gathers candidate roots from environment variables,
 * from app external files directories, or from a fixed list of known mount points. getSdCardPath
 * filters those candidates against the primary path and picks a removable card through a chain of
 * fallbacks, saving the choice through StorageHelper. toDisplayPath and getPathFromTreeUri replace
 * recognised prefixes with localized internal or SD card labels. toDisplayPath calls getSdCardPath
 * each time, so every call rescans storage and rewrites the saved path.
 */
package storage.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import app.util.FeatureFlags;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import si.melnerix.apat.R;

public abstract class StoragePaths {

    /**
     * Used as the whole candidate set when no environment variable or feature flag supplies roots;
     * getSdCardPath's second pass skips candidates found here.
     */
    public static final ArrayList<String> KNOWN_SD_PATHS = CollectionsKt.arrayListOf(new String[]{"/storage/sdcard1", "/storage/extsdcard", "/storage/sdcard0/external_sdcard", "/mnt/extsdcard", "/mnt/sdcard/external_sd", "/mnt/external_sd", "/mnt/media_rw/sdcard1", "/removable/microsd", "/mnt/emmc", "/storage/external_SD", "/storage/ext_sd", "/storage/removable/sdcard1", "/data/sdext", "/data/sdext2", "/data/sdext3", "/data/sdext4", "/sdcard1", "/sdcard2", "/storage/usbdisk0", "/storage/usbdisk1", "/storage/usbdisk2"});

    public static final String toDisplayPath(Context context, String path) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        Intrinsics.checkNotNullParameter(path, "path");
        String primaryStoragePath = getPrimaryStoragePath(context);
        String sdCardPath = getSdCardPath(context);
        // The primary prefix is tested first, so a path under both roots is labelled internal.
        // replace substitutes every occurrence, not only the prefix: /storage/emulated/0/Music
        // becomes the internal label followed by /Music.
        if (StringsKt.startsWith(path, primaryStoragePath, false)) {
            String string = context.getString(R.string.internal);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            return StringsKt.replace(path, primaryStoragePath, string, false);
        } else if (sdCardPath.length() == 0 || !StringsKt.startsWith(path, sdCardPath, false)) {
            return path;
        } else {
            String string2 = context.getString(R.string.sd_card);
            Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
            return StringsKt.replace(path, sdCardPath, string2, false);
        }
    }

    public static final String getPrimaryStoragePath(Context context) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        // This branch keeps the leading slash, while the fallback below trims slashes at both
        // ends, so the two results differ in form.
        if (new File("/storage/emulated/0").exists()) {
            return "/storage/emulated/0";
        }
        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
        return StringsKt.trim(absolutePath, '/');
    }

    public static final String getSdCardPath(Context context) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        String[] storageDirectories = getStorageDirectories(context);
        ArrayList<String> arrayList = new ArrayList<>();
        for (String str : storageDirectories) {
            // Candidates equal to the slash-trimmed primary path, or starting with
            // storage/emulated/0 in any letter case, are dropped. getStorageDirectories also trims
            // slashes, so both sides compare without them.
            if (!str.equals(StringsKt.trim(getPrimaryStoragePath(context), '/')) && !StringsKt.startsWith(str, "storage/emulated/0", true)) {
                arrayList.add(str);
            }
        }

        // First choice: the first candidate shaped like storage/1A2B-3C4D, with four letters or
        // digits on each side of a dash.
        Pattern compile = Pattern.compile("^/?storage/[A-Za-z0-9]{4}-[A-Za-z0-9]{4}$");

        String str;
        Iterator<String> it2 = arrayList.iterator();
        while (true) {
            if (!it2.hasNext()) {
                str = null;
                break;
            }
            str = it2.next();
            if (compile.matcher(str).matches()) {
                break;
            }
        }

        String str2 = str;
        // Second choice: the first candidate whose slash-prefixed, lowercased form is not in
        // KNOWN_SD_PATHS. An empty string marks that none qualified.
        if (str2 == null) {
            Iterator<String> it3 = arrayList.iterator();
            while (true) {
                if (!it3.hasNext()) {
                    str2 = null;
                    break;
                }
                String next = it3.next();
                ArrayList<String> arrayList2 = KNOWN_SD_PATHS;
                Locale locale = Locale.getDefault();
                Intrinsics.checkNotNullExpressionValue(locale, "getDefault(...)");
                String lowerCase = next.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                if (!arrayList2.contains("/" + lowerCase)) {
                    str2 = next;
                    break;
                }
            }
            if (str2 == null) {
                str2 = "";
            }
        }

        // Third choice: /storage/sdcard1 if it exists, returned early with its leading slash and
        // without being saved. Otherwise the first remaining candidate is used, or an empty string
        // if there is none.
        if (StringsKt.trim(str2, '/').length() == 0) {
            File file = new File("/storage/sdcard1");
            if (file.exists()) {
                String absolutePath = file.getAbsolutePath();
                Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
                return absolutePath;
            }
            String str3 = (String) CollectionsKt.firstOrNull(arrayList);
            str2 = str3 == null ? "" : str3;
        }

        // Last resort: scan /storage directly. The loop does not stop at a match, so the last
        // matching directory name wins. Any exception while listing is swallowed and leaves the
        // path empty.
        if (str2.length() == 0) {
            Pattern compile2 = Pattern.compile("^[A-Za-z0-9]{4}-[A-Za-z0-9]{4}$");
            try {
                File[] listFiles = new File("/storage").listFiles();
                if (listFiles != null) {
                    for (File file2 : listFiles) {
                        if (compile2.matcher(file2.getName()).matches()) {
                            str2 = "/storage/" + file2.getName();
                        }
                    }
                    Unit unit = Unit.INSTANCE;
                }
            } catch (Exception unused) {
                Unit unit = Unit.INSTANCE;
            }
        }

        // The result is saved and returned without surrounding slashes, and it may be an empty
        // string.
        String trim = StringsKt.trim(str2, '/');
        StorageHelper.getStorage(context).saveSdCardPath(trim);
        return trim;
    }

    public static final String[] getStorageDirectories(Context context) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        HashSet<String> hashSet = new HashSet<>();
        // The set removes duplicates across sources. _rawSecondaryStoragesStr holds
        // EXTERNAL_STORAGE, _rawSecondaryStoragesStr2 holds SECONDARY_STORAGE, and
        // _rawEmulatedStorageTarget holds EMULATED_STORAGE_TARGET.
        String _rawSecondaryStoragesStr = System.getenv("EXTERNAL_STORAGE");
        String _rawSecondaryStoragesStr2 = System.getenv("SECONDARY_STORAGE");
        String _rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");
        // Without an emulated target, the feature flag selects the app's external files
        // directories. Otherwise EXTERNAL_STORAGE is used, or, if that is empty, every entry of
        // KNOWN_SD_PATHS.
        if (TextUtils.isEmpty(_rawEmulatedStorageTarget)) {
            if (FeatureFlags.isEnabled()) {
                File[] externalFilesDirs = context.getExternalFilesDirs(null);
                Iterable asIterable = ArraysKt.asIterable(externalFilesDirs);
                Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(asIterable, 10));
                Iterator iterator = asIterable.iterator();
                while (iterator.hasNext()) {
                    File dir = (File) iterator.next();
                    // getExternalFilesDirs can return null entries for volumes that are not
                    // currently available, and those are skipped.
                    if (dir != null) {
                        collection.add(dir.getAbsolutePath());
                    }
                }
                for (String path : (String[]) collection.toArray(new String[0])) {
                    // Cutting at Android/data keeps the volume root with its trailing slash:
                    // /storage/emulated/0/Android/data/pkg/files becomes /storage/emulated/0/. If
                    // the marker is absent, indexOf returns -1 and substring throws.
                    String substring = path.substring(0, StringsKt.indexOf(path, "Android/data", 0, false));
                    Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                    hashSet.add(substring);
                }
            } else if (TextUtils.isEmpty(_rawSecondaryStoragesStr)) {
                hashSet.addAll(KNOWN_SD_PATHS);
            } else {
                Intrinsics.checkNotNull(_rawSecondaryStoragesStr);
                hashSet.add(_rawSecondaryStoragesStr);
            }
        } else {
            // With an emulated target, the last segment of the external storage directory is
            // treated as a user number. /storage/emulated/0 adds target/0, while a non-numeric
            // last segment adds the bare target.
            String path2 = Environment.getExternalStorageDirectory().getAbsolutePath();
            String[] DIR_SEPORATOR = Pattern.compile("/").split(path2);
            String str2 = DIR_SEPORATOR[DIR_SEPORATOR.length - 1];
            try {
                // Parsing only checks that the segment is numeric; the parsed value is discarded.
                Integer.valueOf(Integer.valueOf(str2).intValue());
            } catch (NumberFormatException unused) {
                str2 = "";
            }
            if (TextUtils.isEmpty(str2)) {
                Intrinsics.checkNotNull(_rawEmulatedStorageTarget);
                hashSet.add(_rawEmulatedStorageTarget);
            } else {
                hashSet.add(_rawEmulatedStorageTarget + File.separator + str2);
            }
        }
        // SECONDARY_STORAGE may join several roots with the path separator, ':' on Android, and
        // each root is added.
        if (!TextUtils.isEmpty(_rawSecondaryStoragesStr2)) {
            Intrinsics.checkNotNull(_rawSecondaryStoragesStr2);
            String separator = File.pathSeparator;
            Intrinsics.checkNotNullExpressionValue(separator, "pathSeparator");
            List split = new Regex(separator).split(_rawSecondaryStoragesStr2, 0);
            // Drop trailing empty entries
            Collection parts;
            trimmed:
            {
                // Trailing empty entries are dropped while middle ones are kept: a::b: yields a,
                // an empty string, and b.
                if (!split.isEmpty()) {
                    ListIterator listIterator = split.listIterator(split.size());
                    while (listIterator.hasPrevious()) {
                        if (((String) listIterator.previous()).length() != 0) {
                            // After previous(), nextIndex()+1 is the count up to and including the
                            // last non-empty entry.
                            parts = CollectionsKt.take(split, listIterator.nextIndex() + 1);
                            break trimmed;
                        }
                    }
                }
                // If every entry is empty, nothing from SECONDARY_STORAGE is added.
                parts = CollectionsKt.emptyList();
            }
            String[] strArr = (String[]) parts.toArray(new String[0]);
            Collections.addAll(hashSet, (String[]) Arrays.copyOf(strArr, strArr.length));
        }
        // Every path is trimmed of leading and trailing slashes, giving forms like
        // storage/emulated/0. The order follows the HashSet and is not fixed, and that order
        // decides which candidate getSdCardPath's first-match passes pick.
        Collection<String> arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(hashSet, 10));
        Iterator<String> it2 = hashSet.iterator();
        while (it2.hasNext()) {
            arrayList.add(StringsKt.trim(it2.next(), '/'));
        }
        return (String[]) arrayList.toArray(new String[0]);
    }

    public static final String getPathFromTreeUri(Context context, String encodedUri) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        Intrinsics.checkNotNullParameter(encodedUri, "encodedUri");
        // Percent-escapes are decoded first, so an encoded colon (%3A) becomes the separator used
        // below.
        String _encodedUri = Uri.decode(encodedUri);
        Intrinsics.checkNotNull(_encodedUri);
        // URIs from neither document provider are returned exactly as given, still encoded.
        if (!StringsKt.startsWith(_encodedUri, "content://com.android.externalstorage.documents/tree/", false)) {
            if (!StringsKt.startsWith(_encodedUri, "content://com.android.providers.downloads.documents/tree/", false)) {
                return encodedUri;
            }
            _encodedUri = StringsKt.replace(_encodedUri, "content://com.android.providers.downloads.documents/tree/", "", false);
            // Download trees of the form id:path have the part after the colon passed through
            // toDisplayPath. Any other shape is returned decoded but otherwise unchanged.
            List paths = StringsKt.split(_encodedUri, new String[]{":"}, false, 0);
            if (paths.size() == 2) {
                _encodedUri = toDisplayPath(context, (String) paths.get(1));
            }
            return _encodedUri;
        }
        List paths2 = StringsKt.split(StringsKt.replace(_encodedUri, "content://com.android.externalstorage.documents/tree/", "", false), new String[]{":"}, false, 0);
        // External-storage trees must split into exactly a volume and a path; any other number of
        // colons yields an empty string.
        if (paths2.size() != 2) {
            return "";
        }
        // home maps to the internal Documents folder, primary to internal storage, and any other
        // volume id gets the SD card label. For example, tree/primary:Music becomes the internal
        // label followed by /Music.
        if (Intrinsics.areEqual(paths2.get(0), "home")) {
            return context.getString(R.string.internal) + "/" + Environment.DIRECTORY_DOCUMENTS + "/" + ((String) paths2.get(1));
        } else if (Intrinsics.areEqual(paths2.get(0), "primary")) {
            return context.getString(R.string.internal) + "/" + ((String) paths2.get(1));
        } else {
            return context.getString(R.string.sd_card) + "/" + ((String) paths2.get(1));
        }
    }
}
