/*
 * Indexes a fixed set of CA certificates by subject name so that OkHttp's trust-root lookup can
 * find the certificate that signed a given certificate. The constructor groups the certificates
 * into insertion-ordered sets keyed by subject. findByIssuerAndSignature narrows the search to the
 * set whose subject equals the certificate's issuer, then checks signatures one by one.
 */
package app.trust;

import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.internal.tls.TrustRootIndex;

public final class TrustedCertificateIndex implements TrustRootIndex {
   /**
    * Maps each X500Principal subject to a LinkedHashSet of certificates with that subject. Several
    * CAs may share a subject, and equal certificates passed twice are stored once.
    */
   public final Map issuers;

   public TrustedCertificateIndex(X509Certificate... caCerts) {
      Intrinsics.checkNotNullParameter(caCerts, "caCerts");
      Map bySubject = new LinkedHashMap();

      for (X509Certificate caCert : caCerts) {
         X500Principal subject = caCert.getSubjectX500Principal();
         Object certs = bySubject.get(subject);
         if (certs == null) {
            certs = new LinkedHashSet();
            bySubject.put(subject, certs);
         }

         ((Set) certs).add(caCert);
      }

      this.issuers = bySubject;
   }

   @Override
   public X509Certificate findByIssuerAndSignature(X509Certificate cert) {
      Intrinsics.checkNotNullParameter(cert, "cert");
      X500Principal issuer = cert.getIssuerX500Principal();
      Iterable candidates = (Set) this.issuers.get(issuer);
      if (candidates == null) {
         return null;
      }

      for (Object candidate : candidates) {
         X509Certificate caCert = (X509Certificate) candidate;
         try {
            // the first candidate whose key verifies the signature is the issuer
            cert.verify(caCert.getPublicKey());
            return caCert;
         } catch (Exception e) {
            // not signed by this candidate, try the next one
         }
      }

      return null;
   }

   @Override
   public boolean equals(Object other) {
      // Two indexes are equal when their subject-to-certificates maps are equal, regardless of the
      // order in which the certificates were passed in.
      return other == this || other instanceof TrustedCertificateIndex && Intrinsics.areEqual(((TrustedCertificateIndex) other).issuers, this.issuers);
   }

   @Override
   public int hashCode() {
      return this.issuers.hashCode();
   }
}
