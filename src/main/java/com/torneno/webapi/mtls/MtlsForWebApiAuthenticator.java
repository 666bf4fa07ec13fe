/*
 * Contract that accepts or rejects a client certificate chain, signalling rejection with
 * CertificateException.
 */
package com.torneno.webapi.mtls;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public interface MtlsForWebApiAuthenticator {
  void authenticate(X509Certificate[] certChain) throws CertificateException;
}
