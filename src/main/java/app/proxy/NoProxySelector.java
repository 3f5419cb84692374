package app.proxy;

import kotlin.collections.CollectionsKt;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

/**
 * Constant {@link ProxySelector} which will always resolve {@link Proxy#NO_PROXY}.
 */
public final class NoProxySelector extends ProxySelector {
    /** Constant instance of {@link NoProxySelector}. */
    public static final NoProxySelector INSTANCE = new NoProxySelector();

    /**
     * Returns the same single no-proxy entry for every non-null URI.
     */
    @Override
    public List<Proxy> select(final URI uri) {
        if (uri == null) {
            // ProxySelector.select is specified to reject a null URI with
            // IllegalArgumentException.
            throw new IllegalArgumentException("uri must not be null");
        }
        return CollectionsKt.listOf(Proxy.NO_PROXY);
    }

    /**
     * Connections are always direct, so there is no proxy to mark as failed.
     */
    @Override
    public void connectFailed(final URI uri, final SocketAddress sa, final IOException ioe) {
        //do nothing
    }
}
