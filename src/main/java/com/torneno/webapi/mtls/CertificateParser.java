/*
 * Contract for turning certificate text taken from a request header into an X.509 chain.
 */
package com.torneno.webapi.mtls;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public interface CertificateParser {
  X509Certificate[] parse(String headerCertificate) throws CertificateException, IOException;
}
