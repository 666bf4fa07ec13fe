// Stand-in for the host platform's certificate service of web API mTLS: the trusted client CA
// certificates and a cache flag that says whether a reader has loaded them since the last reset.
package com.torneno.security.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

public interface MtlsForWebApiCertificateService {
  boolean isMtlsForWebApiCertCacheValid();

  void setMtlsForWebApiCertCacheToValid();

  /** Reads the trusted client CA certificates again. */
  List<X509Certificate> getTrustedClientCertificates() throws CertificateException;
}
