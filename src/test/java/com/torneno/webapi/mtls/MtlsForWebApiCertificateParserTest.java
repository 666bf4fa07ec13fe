/*
 * Checks that the parser returns an empty array for null and for empty input. A header built by
 * header() holds PEM text with newlines as %0A and spaces as %20, and it parses to the same
 * certificates in order. Text that decodes to no certificate throws CertificateException.
 */
package com.torneno.webapi.mtls;

import static com.torneno.webapi.mtls.MtlsForWebApiX509AuthenticationFilterTest.header;
import static com.torneno.webapi.mtls.ServiceBackedMtlsForWebApiTrustManagerTest.chain;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.cert.CertificateException;

import org.junit.jupiter.api.Test;

class MtlsForWebApiCertificateParserTest {
  @Test
  void parsesAUrlEncodedChainKeepingUrlSafeCharactersAndNothingFromEmptyInput() throws Exception {
    CertificateParser parser = new MtlsForWebApiCertificateParser();
    assertEquals(0, parser.parse(null).length);
    assertEquals(0, parser.parse("").length);
    // The parsed array keeps the header's order: client certificate first, then the CA.
    assertArrayEquals(chain("rsa-client.pem", "ca.pem"), parser.parse(header("rsa-client.pem", "ca.pem")));
    assertThrows(CertificateException.class, () -> parser.parse("not%20a%20certificate"));
  }
}
