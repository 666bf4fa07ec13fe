// Stand-in for the host platform's PEM reader: the X.509 certificates of a PEM text.
package com.torneno.security.ssl;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.stream.Collectors;

public class PEMProcessor {
  public List<X509Certificate> parseCertificates(String pem) throws CertificateException {
    return CertificateFactory.getInstance("X.509")
        .generateCertificates(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)))
        .stream().map(c -> (X509Certificate) c).collect(Collectors.toList());
  }
}
