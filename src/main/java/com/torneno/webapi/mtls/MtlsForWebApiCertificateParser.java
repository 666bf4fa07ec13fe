/*
 * Converts the URL-encoded certificate text from a request header into X.509 certificates. Blank
 * input returns an empty array at once. Otherwise the characters in AWS_URL_SAFE_CHAR are
 * percent-escaped so URL decoding leaves them intact, and the decoded text is read by a standard
 * X.509 CertificateFactory. Parse failures are logged and rethrown unchanged.
 */
package com.torneno.webapi.mtls;

import com.torneno.core.expr.portable.string.Strings;
import com.google.common.collect.ImmutableSet;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses and extracts the base64 encoded certificate.
 */
public class MtlsForWebApiCertificateParser implements CertificateParser {
  private static final Logger LOG = LoggerFactory.getLogger(MtlsForWebApiCertificateParser.class);
  /**
   * Base64 text can contain these three characters, and URLDecoder would turn a plus into a space;
   * escaping them first keeps the decoded text identical to the base64 that was sent.
   */
  protected static final ImmutableSet<String> AWS_URL_SAFE_CHAR = ImmutableSet.of("+","=","/");

  @Override
  public X509Certificate[] parse(String certificateChain) throws CertificateException, IOException {
    if (Strings.isNullOrEmpty(certificateChain)) {
      LOG.debug("Client certificate is empty or null.");
      return new X509Certificate[]{};
    }

    // Escape these characters first so that URL decoding keeps them literal
    certificateChain = handleAWSSafeChar(certificateChain);
    // Example: "ab+c%0A==" is escaped to "ab%2Bc%0A%3D%3D" and decodes to "ab+c", a newline, then
    // "==". A malformed percent sequence makes this throw IllegalArgumentException before the try
    // block, so that error is not logged here.
    String urlDecoded = URLDecoder.decode(certificateChain, StandardCharsets.UTF_8);

    try (InputStream certStream = new BufferedInputStream(new ByteArrayInputStream(urlDecoded.getBytes(StandardCharsets.UTF_8)))) {
      CertificateFactory factory = CertificateFactory.getInstance("X.509");

      Collection<? extends Certificate> certificatesCollection = factory.generateCertificates(certStream);

      X509Certificate[] certs = certificatesCollection.stream()
          .map(c -> (X509Certificate) c)
          .toArray(X509Certificate[]::new);

      // An empty result comes back as an empty array, the same as a blank header, and the filter
      // treats both as a missing certificate.
      if (certs != null && certs.length > 0) {
        LOG.trace("Valid X.509 client authentication certificate: {}", certs[0]);
        return certs;
      } else {
        LOG.debug("No client certificate found in request.");
        return new X509Certificate[]{};
      }
    } catch (Exception e) {
      LOG.error("Error parsing client certificate.", e);
      // Rethrowing the caught Exception compiles because only CertificateException, IOException or
      // unchecked exceptions can reach here; the stream is already closed by this point.
      throw e;
    }
  }

  private static String handleAWSSafeChar(String certificateChain) {
    for (String s : AWS_URL_SAFE_CHAR) {
      certificateChain = certificateChain.replace(s, URLEncoder.encode(s, StandardCharsets.UTF_8));
    }
    return certificateChain;
  }

}
