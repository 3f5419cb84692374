/*
 * Base for creating Typeface objects from streams, raw resources and font-provider results, with a
 * shared scoring routine for picking the font variant closest to a requested style. Font bytes are
 * written to a uniquely named temp file from TypefaceCompatUtil, loaded with
 * Typeface.createFromFile, and the file is deleted on every path. Subclasses supply creation from
 * font family resource entries and from FontInfo arrays, and can reuse selectBestFont to choose
 * among provider results.
 */
package app.typeface;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

import androidx.core.provider.FontsContractCompat;
import androidx.core.content.res.FontResourcesParserCompat;

@SuppressWarnings(value = {"deprecation", "NullAway"})
public abstract class TypefaceCompatBase {
    public ConcurrentHashMap typefaceCache;

    /**
     * Interface used to get the font weight and italic information.
     */
    public interface FontVariantSelector {
        /** Returns the font weight. */
        int getWeight(Object font);
        /** Returns true if the font is italic. Otherwise false. */
        boolean isItalic(Object font);
    }

    public static Object selectBest(
            Object[] fonts, int style, FontVariantSelector fontVariantSelector) {
        // Only the BOLD and ITALIC bits matter: bold targets weight 700, otherwise 400.
        int targetWeight = (style & Typeface.BOLD) == 0 ? 400 : 700;
        boolean targetItalic = (style & Typeface.ITALIC) != 0;
        return findClosest(fonts, targetWeight, targetItalic, fontVariantSelector);
    }

    public static Object findClosest(
            Object[] fonts, int targetWeight, boolean targetItalic,
            FontVariantSelector fontVariantSelector) {
        Object best = null;
        int bestScore = Integer.MAX_VALUE;
        for (Object font : fonts) {
            // Weight difference is doubled so that any weight mismatch, at least 2 per unit,
            // outweighs the italic penalty of 1; e.g. for target 700 italic, a 700 upright font
            // scores 1 and a 600 italic font scores 200, so the upright one wins. Ties keep the
            // earlier font, and an empty array returns null.
            int score = Math.abs(fontVariantSelector.getWeight(font) - targetWeight) * 2;
            if (fontVariantSelector.isItalic(font) != targetItalic) {
                score += 1;
            }
            if (best == null || bestScore > score) {
                best = font;
                bestScore = score;
            }
        }
        return best;
    }

    public TypefaceCompatBase() {
        this.typefaceCache = new ConcurrentHashMap<>();
    }

    public Typeface createFromInputStream(
            Context context, InputStream is) {
        File tmpFile = TypefaceCompatUtil.createTempFontFile(context);
        // Returns null when no temp file can be created, the copy fails or font creation throws a
        // RuntimeException; the finally block removes the temp file in all of these cases and on
        // success.
        if (tmpFile == null) return null;
        try {
            if (!TypefaceCompatUtil.copyStreamToFile(tmpFile, is)) {
                return null;
            }
            return Typeface.createFromFile(tmpFile.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            tmpFile.delete();
        }
    }

    public Typeface createFromResourcesFontFile(
            Context context, Resources resources, int id, String path,
            int style) {
        File tmpFile = TypefaceCompatUtil.createTempFontFile(context);
        if (tmpFile == null) return null;
        try {
            if (!TypefaceCompatUtil.writeResourceToFile(tmpFile, resources, id)) {
                return null;
            }
            return Typeface.createFromFile(tmpFile.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            tmpFile.delete();
        }
    }

    public FontsContractCompat.FontInfo selectBestFont(FontsContractCompat.FontInfo[] fonts, int style) {
        // The selector casts each Object back to FontInfo, so fonts must hold only FontInfo
        // entries for selectBest to work.
        return (FontsContractCompat.FontInfo) selectBest(fonts, style,
                new FontVariantSelector() {
                    @Override
                    public int getWeight(Object font) {
                        return weightOf((FontsContractCompat.FontInfo) font);
                    }

                    @Override
                    public boolean isItalic(Object font) {
                        return italicOf((FontsContractCompat.FontInfo) font);
                    }

                    public int weightOf(FontsContractCompat.FontInfo entry) {
                        return entry.getWeight();
                    }

                    public boolean italicOf(FontsContractCompat.FontInfo entry) {
                        return entry.isItalic();
                    }
                });
    }

    public abstract Typeface createFromFontFamilyFilesResourceEntry(
            Context context, FontResourcesParserCompat.FontFamilyFilesResourceEntry entry,
            Resources resources, int style);

    public abstract Typeface createFromFontInfo(
            Context context, CancellationSignal cancellationSignal,
            FontsContractCompat.FontInfo[] fonts, int style);
}
