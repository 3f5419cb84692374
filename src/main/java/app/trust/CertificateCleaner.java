/*
 * Wraps OkHttp's platform certificate-chain cleaner behind an abstract type whose only operation
 * is cleanChain. The static factory's create asks the current OkHttp Platform for a cleaner built
 * from the given trust manager. It returns an anonymous subclass that forwards every call to that
 * cleaner, so SSLPeerUnverifiedException passes straight through.
 */
package app.trust;

import java.util.List;

import javax.net.ssl.X509TrustManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class CertificateCleaner {
   public static final Factory factory = new Factory(null);

   public abstract List cleanChain(List chain, String hostname) throws javax.net.ssl.SSLPeerUnverifiedException;

   public static final class Factory {
      /**
       * Only delegates to the no-argument constructor; the marker is ignored.
       */
      public Factory(DefaultConstructorMarker marker) {
         this();
      }

      public Factory() {
      }

      public final CertificateCleaner create(X509TrustManager trustManager) {
         // Throws at once when trustManager is null, before the platform is asked for a cleaner.
         Intrinsics.checkNotNullParameter(trustManager, "trustManager");
         final okhttp3.internal.tls.CertificateChainCleaner cleaner = okhttp3.internal.platform.Platform.Companion.get().buildCertificateChainCleaner(trustManager);
         return new CertificateCleaner() {
            public List cleanChain(List chain, String hostname) throws javax.net.ssl.SSLPeerUnverifiedException {
               return cleaner.clean(chain, hostname);
            }
         };
      }
   }
}
