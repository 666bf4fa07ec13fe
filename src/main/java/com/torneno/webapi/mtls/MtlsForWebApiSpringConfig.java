/*
 * Wires the Web API mTLS pipeline. The filter parses the certificate header with
 * MtlsForWebApiCertificateParser, then hands the chain to MtlsForWebApiAuthenticatorImpl. That
 * authenticator checks it through the run-as-admin trust manager, which delegates to
 * ServiceBackedMtlsForWebApiTrustManager, backed by the client certificate service and its cache.
 * Failures go to the error handler bean.
 */
package com.torneno.webapi.mtls;

import com.torneno.cache.AppianCacheFactory;
import com.torneno.cache.Cache;
import com.torneno.common.crypto.CryptographerProvider;
import com.torneno.features.FeatureToggleClient;
import com.torneno.features.internal.FeatureToggleDefinition;
import com.torneno.security.ssl.CertificateDataDao;
import com.torneno.security.ssl.MtlsForWebApiCertificateService;
import com.torneno.security.ssl.PEMProcessor;
import com.torneno.security.ssl.SslSpringConfig;
import com.torneno.suite.cfg.adminconsole.AdminConsoleAuditLogger;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(SslSpringConfig.class)
public class MtlsForWebApiSpringConfig {

  /**
   * Path of the cache configuration that getCertificateCache passes to the cache factory.
   */
  static final String CERT_CONFIG_KEY = "appian/cache/jcs-certificateCache-config.ccf";

  @Bean
  public FeatureToggleDefinition mtlsForWebApiFT() {
    // Registers the toggle named by MtlsForWebApiCommons.MTLS_FOR_WEBAPI_FT, constructed with
    // true.
    return new FeatureToggleDefinition(MtlsForWebApiCommons.MTLS_FOR_WEBAPI_FT, true);
  }

  @Bean
  public MtlsForWebApiCertificateService mtlsClientCertificateService(
      CertificateDataDao certificateDataDao,
      CryptographerProvider systemCryptographerProvider,
      AdminConsoleAuditLogger logger,
      PEMProcessor pemProcessor
  ) {

    // The cache is fetched directly from the cache factory singleton for CERT_CONFIG_KEY rather
    // than injected as a bean.
    return new MtlsForWebApiClientCertificateServiceImpl(
        certificateDataDao,
        systemCryptographerProvider,
        logger,
        getCertificateCache(),
        pemProcessor
    );
  }

  @Bean
  public ServiceBackedMtlsForWebApiTrustManager mtlsTrustManager(
      MtlsForWebApiCertificateService service,
      FeatureToggleClient featureToggleClient
  ) {
    return new ServiceBackedMtlsForWebApiTrustManager(
        service,
        featureToggleClient
    );
  }

  /**
   * Returns the certificate cache used by the underlying implementation.
   */
  private Cache getCertificateCache() {
    return AppianCacheFactory.getInstance().getCache(CERT_CONFIG_KEY);
  }

  /**
   * Beans here are singletons, so the filter, the authenticator and both trust managers are each
   * one instance shared across all requests.
   */
  @Bean
  public RunAsAdminServiceBackedTrustManagerForWebApi runAsAdminServiceBackedTrustManagerForWebApi(
      ServiceBackedMtlsForWebApiTrustManager serviceBackedMtlsTrustManager) {
    return new RunAsAdminServiceBackedTrustManagerForWebApi(serviceBackedMtlsTrustManager);
  }

  @Bean
  public MtlsForWebApiAuthenticator mtlsForWebApiAuthenticator(RunAsAdminServiceBackedTrustManagerForWebApi runAsAdminServiceBackedTrustManagerForWebApi) {
    return new MtlsForWebApiAuthenticatorImpl(runAsAdminServiceBackedTrustManagerForWebApi);
  }

  @Bean
  public MtlsForWebApiX509AuthenticationFilterErrorHandler
    mtlsForWebApiX509AuthenticationFilterErrorHandler() {
    return new MtlsForWebApiX509AuthenticationFilterErrorHandlerImpl();
  }

  /**
   * The parser keeps no state, so one shared instance can serve concurrent requests.
   */
  @Bean
  public CertificateParser mtlsForWebApiCertificateParser() {
    return new MtlsForWebApiCertificateParser();
  }

  /**
   * Spring must find a MtlsForWebApiConfiguration bean in the context for this method to run; the
   * filter calls its isEnabled on every request.
   */
  @Bean
  public MtlsForWebApiX509AuthenticationFilter mtlsForWebApiX509AuthenticationFilter(
      MtlsForWebApiAuthenticator mtlsForWebApiAuthenticator,
      CertificateParser mtlsForWebApiCertificateParser,
      MtlsForWebApiConfiguration mtlsForWebApiConfiguration,
      MtlsForWebApiX509AuthenticationFilterErrorHandler mtlsForWebApiX509AuthenticationFilterErrorHandler) {
    return new MtlsForWebApiX509AuthenticationFilter(mtlsForWebApiAuthenticator,
        mtlsForWebApiCertificateParser, mtlsForWebApiConfiguration, mtlsForWebApiX509AuthenticationFilterErrorHandler);
  }
}
