/*
 * Tests the trust manager over the shared client certificate service. It trusts chains issued by
 * the certificates in the trusted CA file and keeps that set until the service cache is reset.
 * After a reset it loads from whatever file is then set. With the feature toggle off it trusts no
 * client and reports no issuers. SERVICE is static and also used by the authenticator test, so
 * trustManager() resets its cache each time, and each test clears the CA file property in finally.
 */
package com.torneno.webapi.mtls;

import static com.torneno.webapi.mtls.MtlsForWebApiX509AuthenticationFilterTest.cert;
import static com.torneno.webapi.mtls.MtlsForWebApiX509AuthenticationFilterTest.pem;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torneno.cache.Cache;
import com.torneno.features.FeatureToggleClient;
import com.torneno.features.internal.FeatureToggleDefinition;
import com.torneno.security.ssl.CertificateDataDao;
import com.torneno.security.ssl.PEMProcessor;
import com.torneno.suite.cfg.adminconsole.AdminConsoleAuditLogger;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import org.junit.jupiter.api.Test;

class ServiceBackedMtlsForWebApiTrustManagerTest {
  /**
   * Built directly from its collaborators, with its own Cache, instead of being taken from the
   * host.
   */
  static final MtlsForWebApiClientCertificateServiceImpl SERVICE = new MtlsForWebApiClientCertificateServiceImpl(
      new CertificateDataDao(), null, new AdminConsoleAuditLogger(), new Cache(), new PEMProcessor());

  /** A trust manager over SERVICE, trusting the test CA, with the mTLS feature toggle on or off. */
  static ServiceBackedMtlsForWebApiTrustManager trustManager(boolean toggle) throws Exception {
    // The property is set before the reset, so the next load reads ca.pem.
    System.setProperty(CertificateDataDao.TRUSTED_CLIENT_CA_FILE_SETTING, pem("ca.pem", false));
    SERVICE.resetCache();
    // The toggle client gets one definition for the mTLS toggle in the requested state.
    return new ServiceBackedMtlsForWebApiTrustManager(SERVICE,
        new FeatureToggleClient(List.of(new FeatureToggleDefinition(MtlsForWebApiCommons.MTLS_FOR_WEBAPI_FT, toggle))));
  }

  /**
   * Certificates are built in argument order; with no names the result is an empty array.
   */
  static X509Certificate[] chain(String... names) throws Exception {
    X509Certificate[] chain = new X509Certificate[names.length];
    for (int i = 0; i < names.length; i++) {
      chain[i] = cert(names[i]);
    }
    return chain;
  }

  @Test
  void trustsChainsTheTrustedCertificatesIssuedAndReloadsThemAfterAReset() throws Exception {
    try {
      ServiceBackedMtlsForWebApiTrustManager trustManager = trustManager(true);
      trustManager.checkClientTrusted(chain("rsa-client.pem"), "RSA");
      assertThrows(CertificateException.class, () -> trustManager.checkClientTrusted(chain("self-signed.pem"), "RSA"));
      assertArrayEquals(chain("ca.pem"), trustManager.getAcceptedIssuers());

      System.setProperty(CertificateDataDao.TRUSTED_CLIENT_CA_FILE_SETTING, pem("self-signed.pem", false));
      // The file now names self-signed.pem, but the set loaded before is still cached, so the
      // chain still passes.
      trustManager.checkClientTrusted(chain("rsa-client.pem"), "RSA");
      SERVICE.resetCache();
      // After the reset, the new file is loaded and the CA that issued rsa-client is gone.
      assertThrows(CertificateException.class, () -> trustManager.checkClientTrusted(chain("rsa-client.pem"), "RSA"));
      // A self-signed certificate passes once it is itself the trusted certificate.
      trustManager.checkClientTrusted(chain("self-signed.pem"), "RSA");
      assertArrayEquals(chain("self-signed.pem"), trustManager.getAcceptedIssuers());
    } finally {
      System.clearProperty(CertificateDataDao.TRUSTED_CLIENT_CA_FILE_SETTING);
    }
  }

  @Test
  void trustsNoClientWhileTheFeatureToggleIsOff() throws Exception {
    try {
      ServiceBackedMtlsForWebApiTrustManager trustManager = trustManager(false);
      assertThrows(CertificateException.class, () -> trustManager.checkClientTrusted(chain("rsa-client.pem"), "RSA"));
      assertEquals(0, trustManager.getAcceptedIssuers().length);
    } finally {
      System.clearProperty(CertificateDataDao.TRUSTED_CLIENT_CA_FILE_SETTING);
    }
  }
}
