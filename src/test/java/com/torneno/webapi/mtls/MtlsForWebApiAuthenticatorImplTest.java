/*
 * Checks that the authenticator accepts RSA and EC client certificates issued by the test CA. It
 * sits over a run-as-admin trust manager on the shared service with the feature toggle on. An
 * Ed25519 certificate, an empty chain and a self-signed certificate each throw
 * CertificateException. trustManager(true) sets the trusted CA file property, so finally clears
 * it.
 */
package com.torneno.webapi.mtls;

import static com.torneno.webapi.mtls.ServiceBackedMtlsForWebApiTrustManagerTest.SERVICE;
import static com.torneno.webapi.mtls.ServiceBackedMtlsForWebApiTrustManagerTest.chain;
import static com.torneno.webapi.mtls.ServiceBackedMtlsForWebApiTrustManagerTest.trustManager;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torneno.security.ssl.CertificateDataDao;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

class MtlsForWebApiAuthenticatorImplTest {
  @Test
  void acceptsTrustedRsaAndEcKeysOnly() throws Exception {
    try {
      MtlsForWebApiAuthenticator authenticator =
          new MtlsForWebApiAuthenticatorImpl(new RunAsAdminServiceBackedTrustManagerForWebApi(trustManager(true)));
      // The trusted CA signed this Ed25519 certificate too, but its key algorithm is refused before
      // the trusted certificates are even loaded.
      assertThrows(CertificateException.class, () -> authenticator.authenticate(chain("ed25519-client.pem")));
      assertEquals(false, SERVICE.isMtlsForWebApiCertCacheValid());
      assertThrows(CertificateException.class, () -> authenticator.authenticate(new X509Certificate[0]));
      // A passing chain shows only as authenticate returning without an exception.
      authenticator.authenticate(chain("rsa-client.pem"));
      authenticator.authenticate(chain("ec-client.pem"));
      assertThrows(CertificateException.class, () -> authenticator.authenticate(chain("self-signed.pem")));
    } finally {
      System.clearProperty(CertificateDataDao.TRUSTED_CLIENT_CA_FILE_SETTING);
    }
  }
}
