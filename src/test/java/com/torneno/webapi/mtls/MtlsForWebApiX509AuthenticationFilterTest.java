/*
 * Runs mTLS for web APIs end to end with the feature allowed and enabled and the test CA as the
 * trusted client CA file. A CA-issued certificate in the certificate header reaches the web API. A
 * self-signed certificate or no certificate gets 403 and an audit row. Disabling the feature lets
 * a plain call through again. The Prometheus success and failure counts are read before and after
 * to check each call adds one. pem, header and cert load files from /mtls test resources and are
 * shared by the other mTLS tests.
 */
package com.torneno.webapi.mtls;

import static com.torneno.host.TestHost.bean;
import static com.torneno.host.TestHost.call;
import static com.torneno.host.TestHost.save;
import static com.torneno.host.TestHost.text;
import static com.torneno.host.TestHost.unique;
import static com.torneno.host.TestHost.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.host.HostSettings;
import com.torneno.security.ssl.CertificateServiceImpl;
import com.torneno.security.ssl.MtlsForWebApiCertificateService;

import io.prometheus.client.CollectorRegistry;

import java.io.ByteArrayInputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;

class MtlsForWebApiX509AuthenticationFilterTest {
  /**
   * Config namespace plus a dot; "allowed" and "enabled" are appended to form the property keys.
   */
  static final String ON = MtlsForWebApiCommons.CONFIG_NAMESPACE + ".";

  /** A test certificate under src/test/resources/mtls: its file path or (text) its PEM. */
  static String pem(String name, boolean text) throws Exception {
    // The resource is resolved to a file path, which can either be given as a file setting or be
    // read as text.
    java.nio.file.Path file = Paths.get(MtlsForWebApiX509AuthenticationFilterTest.class.getResource("/mtls/" + name).toURI());
    return text ? Files.readString(file) : file.toString();
  }

  /** The certificates' PEM URL-encoded as a load balancer does: '+', '=' and '/' stay as they are. */
  static String header(String... names) throws Exception {
    StringBuilder pems = new StringBuilder();
    for (String name : names) {
      pems.append(pem(name, true));
    }
    // Only newlines and spaces are encoded, as %0A and %20, so "-----BEGIN CERTIFICATE-----\n"
    // becomes "-----BEGIN%20CERTIFICATE-----%0A".
    return pems.toString().replace("\n", "%0A").replace(" ", "%20");
  }

  static X509Certificate cert(String name) throws Exception {
    return (X509Certificate) CertificateFactory.getInstance("X.509")
        .generateCertificate(new ByteArrayInputStream(pem(name, true).getBytes(StandardCharsets.US_ASCII)));
  }

  private static double count(String outcome) {
    // Count series of the timing metric for the outcome; it is null before any sample is recorded,
    // which is counted as 0.
    Double count = CollectorRegistry.defaultRegistry.getSampleValue(
        "appian_mtls_webapi_mtls_webapi_certificate_authentication_" + outcome + "_time_millis_count");
    return count == null ? 0 : count;
  }

  private static HttpResponse<String> get(String path, String... headers) {
    // A GET with no body and the given header name/value pairs.
    return call("designer", "GET", path, null, headers);
  }

  @Test
  void trustedCertificatePassesAndOthersGet403WithAuditRow() throws Exception {
    String alias = unique("mtls");
    save("name: " + text(alias) + ", urlAlias: " + text(alias) + ", httpMethod: \"GET\", "
        + "expression: \"type!WebApiResponse(statusCode: 200, body: \"\"hi\"\")\"");
    String path = "/webapi/" + alias;
    System.setProperty(ON + "allowed", "true");
    System.setProperty(ON + "enabled", "true");
    System.setProperty("mtls.trustedClientCaFile", pem("ca.pem", false));
    try {
      ((CertificateServiceImpl) bean(MtlsForWebApiCertificateService.class)).resetCache();
      // The registry is shared by all tests, so counts are compared with their values before these
      // calls.
      double successes = count("success");
      double failures = count("failure");
      String header = MtlsForWebApiCommons.CERT_HEADER_NAME;
      HttpResponse<String> trusted = get(path, header, header("rsa-client.pem"));
      assertEquals(200, trusted.statusCode());
      assertEquals("hi", trusted.body());
      assertEquals(successes + 1, count("success"));

      HttpResponse<String> untrusted = get(path, header, header("self-signed.pem"));
      assertEquals(403, untrusted.statusCode());
      assertTrue(untrusted.body().contains("\"code\":\"WEB_API_AUTHENTICATION_ERROR\""), untrusted.body());
      // The resource reported in the error carries the /suite prefix before the web API path.
      assertTrue(untrusted.body().contains("\"resource\":\"/suite" + path + "\""), untrusted.body());
      assertEquals(failures + 1, count("failure"));
      // An audit row is a number, the SHA-1 hex of the rejected certificate's DER encoding, and
      // the resource path.
      assertTrue(lastAuditRow().matches("\\d+," + DigestUtils.sha1Hex(cert("self-signed.pem").getEncoded()) + ",/suite" + path),
          lastAuditRow());

      assertEquals(403, get(path).statusCode());
      // Without a header, the audit row's middle field reads "no certificate passed".
      assertTrue(lastAuditRow().endsWith(",no certificate passed,/suite" + path), lastAuditRow());
      assertEquals("true", value("designer", "sys!canMtlsForWebApiBeEnabled()"));
      // "enabled" is now false while "allowed" stays true, and the same call without a certificate
      // is served again.
      System.setProperty(ON + "enabled", "false");
      assertEquals(200, get(path).statusCode());
    } finally {
      // All three properties are cleared so that later tests run without mTLS.
      System.clearProperty(ON + "allowed");
      System.clearProperty(ON + "enabled");
      System.clearProperty("mtls.trustedClientCaFile");
    }
  }

  private static String lastAuditRow() throws Exception {
    List<String> rows = Files.readAllLines(Paths.get(HostSettings.get("host.logDir"), "mtls-audit.csv"));
    return rows.get(rows.size() - 1);
  }
}
