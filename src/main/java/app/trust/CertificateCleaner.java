package app.trust;

import java.util.List;

import javax.net.ssl.X509TrustManager;

import sd.g_2;
import sd.l_2;

public abstract class CertificateCleaner {
   public static final Factory factory = new Factory(null);

   public abstract List cleanChain(List chain, String hostname);

   public static final class Factory {
      /**
       * The marker argument is ignored; this only forwards to the no-argument constructor.
       */
      public Factory(g_2 marker) {
         this();
      }

      public Factory() {
      }

      public final CertificateCleaner create(X509TrustManager trustManager) {
         l_2.f(trustManager, "trustManager");
         return okhttp3.internal.platform.c_2.a.e().e(trustManager);
      }
   }
}
