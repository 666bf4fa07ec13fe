package com.torneno.webapi.mtls;

import com.torneno.features.FeatureToggleClient;
import com.torneno.security.ssl.MtlsForWebApiCertificateService;
import com.google.common.collect.ImmutableList;

import java.security.GeneralSecurityException;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts a client certificate chain that one of the trusted client certificates of the
 * certificate service issued. The certificates are loaded again whenever the service's cache flag
 * says they changed. While the mTLS feature toggle is off, no client is trusted.
 */
public class ServiceBackedMtlsForWebApiTrustManager implements X509TrustManager {

  private final MtlsForWebApiCertificateService service;
  private final FeatureToggleClient featureToggleClient;
  private List<X509Certificate> trustedCertificates = ImmutableList.of();

  public ServiceBackedMtlsForWebApiTrustManager(MtlsForWebApiCertificateService service, FeatureToggleClient featureToggleClient) {
    this.service = service;
    this.featureToggleClient = featureToggleClient;
  }

  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    if (!featureToggleClient.isFeatureEnabled(MtlsForWebApiCommons.MTLS_FOR_WEBAPI_FT)) {
      throw new CertificateException("mTLS for web APIs is turned off");
    }
    if (chain == null || chain.length == 0) {
      throw new CertificateException("No client certificate was passed");
    }
    List<X509Certificate> trusted = getTrustedCertificates();
    if (trusted.isEmpty()) {
      throw new CertificateException("No client certificate is trusted");
    }
    Set<TrustAnchor> anchors = trusted.stream().map(certificate -> new TrustAnchor(certificate, null)).collect(Collectors.toSet());
    try {
      PKIXParameters parameters = new PKIXParameters(anchors);
      // Revocation lists are not kept for the trusted client certificates.
      parameters.setRevocationEnabled(false);
      CertPathValidator.getInstance("PKIX").validate(
          CertificateFactory.getInstance("X.509").generateCertPath(pathBelowTrustedCertificates(chain, trusted)), parameters);
    } catch (GeneralSecurityException e) {
      throw new CertificateException("The client certificate chain is not trusted", e);
    }
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType) {
    // This manager only validates client certificates.
    throw new UnsupportedOperationException();
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    if (!featureToggleClient.isFeatureEnabled(MtlsForWebApiCommons.MTLS_FOR_WEBAPI_FT)) {
      return new X509Certificate[0];
    }
    try {
      return getTrustedCertificates().toArray(new X509Certificate[0]);
    } catch (CertificateException e) {
      throw new IllegalStateException("The trusted client certificates could not be read", e);
    }
  }

  private synchronized List<X509Certificate> getTrustedCertificates() throws CertificateException {
    if (!service.isMtlsForWebApiCertCacheValid()) {
      trustedCertificates = ImmutableList.copyOf(service.getTrustedClientCertificates());
      service.setMtlsForWebApiCertCacheToValid();
    }
    return trustedCertificates;
  }

  /**
   * A chain may end with the trusted certificate that issued it; the path to validate stops below
   * it, as a trust anchor is not part of the path.
   */
  private static List<X509Certificate> pathBelowTrustedCertificates(X509Certificate[] chain, List<X509Certificate> trusted) {
    List<X509Certificate> path = new ArrayList<>();
    path.add(chain[0]);
    for (int i = 1; i < chain.length && !trusted.contains(chain[i]); i++) {
      path.add(chain[i]);
    }
    return path;
  }
}
