package com.torneno.webapi.mtls;

import static com.torneno.webapi.mtls.MtlsForWebApiX509AuthenticationFilterTest.pem;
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
    // Encoded as a load balancer does: '+', '=' and '/' of the base64 text stay as they are.
    String header = (pem("rsa-client.pem", true) + pem("ca.pem", true)).replace("\n", "%0A").replace(" ", "%20");
    assertArrayEquals(chain("rsa-client.pem", "ca.pem"), parser.parse(header));
    assertThrows(CertificateException.class, () -> parser.parse("not%20a%20certificate"));
  }
}
