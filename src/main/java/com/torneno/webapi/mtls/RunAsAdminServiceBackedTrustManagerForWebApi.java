/*
 * Wraps ServiceBackedMtlsForWebApiTrustManager so trust checks run under an authenticated security
 * context, switching to admin only when none exists. Every exception is reported as a
 * CertificateException carrying the original cause. Only the client side is supported.
 */
package com.torneno.webapi.mtls;

import com.torneno.security.auth.SpringSecurityContextHelper;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RunAsAdminServiceBackedTrustManagerForWebApi implements X509TrustManager {
  private static final Logger LOG = LoggerFactory.getLogger(RunAsAdminServiceBackedTrustManagerForWebApi.class);
  private final ServiceBackedMtlsForWebApiTrustManager base;

  public RunAsAdminServiceBackedTrustManagerForWebApi(
      ServiceBackedMtlsForWebApiTrustManager base) {
    this.base = base;
  }

  @Override
  public void checkClientTrusted(
      X509Certificate[] chain,
      String authType)
      throws CertificateException {

    try {
      // authType here is the key algorithm, RSA or EC, passed in by
      // MtlsForWebApiAuthenticatorImpl.
      if (SpringSecurityContextHelper.hasAuthToken()) {
        base.checkClientTrusted(chain, authType);
      } else {
        SpringSecurityContextHelper.runAsAdminWithException(
            () -> {
              base.checkClientTrusted(chain, authType);
              return null;
            });
      }
    } catch (Exception e) {
      LOG.error("Received exception while checking TrustedStore", e);
      // This also wraps a CertificateException thrown by base, so callers find the original one as
      // the cause.
      throw new CertificateException(e);
    }
  }

  @Override
  public void checkServerTrusted(
      X509Certificate[] chain,
      String authType) {
    throw new UnsupportedOperationException();
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    // Unlike checkClientTrusted, this runs as a named user when no context is set.
    return SpringSecurityContextHelper.runAsUserIfNoContextSet(
        "Administrator",
        () -> base.getAcceptedIssuers()
    );
  }
}
