package com.torneno.webapi.mtls;

import com.google.common.collect.ImmutableSet;

import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that validates if we should allow access to a Web API request given an authenticated mTLS client cert
 * Checks that:
 * 1. The cert uses an appropriate key algorithm (i.e RSA and EC)
 * 2. The cert is trusted by Appian's trust manager
 */
public class MtlsForWebApiAuthenticatorImpl implements MtlsForWebApiAuthenticator {
  private static final Logger LOG = LoggerFactory.getLogger(MtlsForWebApiAuthenticatorImpl.class);

  protected static final ImmutableSet<String> SUPPORTED_KEY_ALGORITHM = ImmutableSet.of("RSA", "EC");

  private final RunAsAdminServiceBackedTrustManagerForWebApi runAsAdminServiceBackedTrustManagerForWebApi;

  public MtlsForWebApiAuthenticatorImpl(RunAsAdminServiceBackedTrustManagerForWebApi serviceBackedTrustManager) {
    runAsAdminServiceBackedTrustManagerForWebApi = serviceBackedTrustManager;
  }

  @Override
  public void authenticate(X509Certificate[] certChain) throws CertificateException {
    // A missing chain is rejected here rather than passed to the trust manager.
    if(certChain == null || certChain.length == 0) {
      LOG.error("Certificate chain is null or empty.");
      throw new CertificateException("Empty or null certificate.");
    }

    // Only the leaf certificate's key decides the auth type; the rest of the chain is left to the
    // trust manager.
    PublicKey key = certChain[0].getPublicKey();
    String keyAlgorithm = key.getAlgorithm();
    // The algorithm name is used directly as authType, so only "RSA" or "EC" ever reach
    // checkClientTrusted.
    if(SUPPORTED_KEY_ALGORITHM.contains(keyAlgorithm)) {
      runAsAdminServiceBackedTrustManagerForWebApi.checkClientTrusted(certChain, keyAlgorithm);
    } else {
      // Warn rather than error, since this is a client input problem.
      LOG.warn("Client certificate uses unsupported key algorithm: {}", keyAlgorithm);
      throw new CertificateException("Unsupported key algorithm.");
    }
  }
}
