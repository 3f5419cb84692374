/*
 * Helpers for HTML-style coloured text: one turns a colour resource into a #RRGGBB string, the
 * other wraps text in a font tag.
 */
package storage.util;

import android.content.res.Resources;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public abstract class ColorFormat {
    public static final String toHexColor(Resources resources, int colorRes) {
        Intrinsics.checkNotNullParameter(resources, "resources");
        // Masking with 16777215 (0xFFFFFF) drops the alpha byte, so opaque red 0xFFFF0000 formats
        // as #FF0000.
        return String.format("#%06X", Arrays.copyOf(new Object[]{Integer.valueOf(resources.getColor(colorRes) & 16777215)}, 1));
    }

    public static final String wrapWithColor(String str, String colorString) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        Intrinsics.checkNotNullParameter(colorString, "colorString");
        // A space is added on each side of the text inside the tag.
        return "<font color=\"" + colorString + "\"> " + str + " </font>";
    }
}
