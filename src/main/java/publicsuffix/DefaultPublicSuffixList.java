/*
 * Loads the public suffix list once from a gzipped class-path resource and hands out its two byte
 * blocks. load reads a four-byte big-endian length and that many rule bytes, then a second length
 * and the exception bytes, while holding the instance lock. getRules and getExceptions only return
 * what load stored, so both give null until load has run.
 */
package publicsuffix;

import java.io.IOException;
import java.io.InputStream;

import kotlin.jvm.internal.DefaultConstructorMarker;

import okio.BufferedSource;
import okio.ByteString;
import okio.GzipSource;
import okio.Okio;

/**
 * The public suffix list read from a gzipped class-path resource: the rules' length and bytes, then the
 * exceptions' length and bytes. By default the copy the served OkHttp ships.
 */
public final class DefaultPublicSuffixList implements PublicSuffixList {
    public static final String PUBLIC_SUFFIX_RESOURCE = "/okhttp3/internal/publicsuffix/publicsuffixes.gz";
    private final String path;
    private ByteString rules;
    private ByteString exceptions;

    public DefaultPublicSuffixList(String path) {
        this.path = path;
    }

    /**
     * Mask bit 1 set means the path argument was left out, so the bundled resource path is used
     * instead; with the bit clear, path is kept as given.
     */
    public DefaultPublicSuffixList(String path, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? PUBLIC_SUFFIX_RESOURCE : path);
    }

    @Override
    public synchronized void load() {
        // A list that is already loaded is kept, so repeated calls never reopen the resource.
        if (rules != null) {
            return;
        }
        InputStream resource = DefaultPublicSuffixList.class.getResourceAsStream(path);
        if (resource == null) {
            throw new IllegalStateException("Unable to load " + path + " resource.");
        }
        // Closing the buffered source also closes the gzip source and the resource stream under
        // it; a truncated file makes readInt or readByteString throw, which ends as
        // IllegalStateException.
        try (BufferedSource source = Okio.buffer(new GzipSource(Okio.source(resource)))) {
            rules = source.readByteString(source.readInt());
            exceptions = source.readByteString(source.readInt());
        } catch (IOException e) {
            throw new IllegalStateException("Unable to read " + path, e);
        }
    }

    @Override
    public ByteString getRules() {
        return rules;
    }

    @Override
    public ByteString getExceptions() {
        return exceptions;
    }
}
