/*
 * Guards Web API requests with a client certificate carried in a request header. Requests outside
 * MtlsForWebApiCommons.WEB_API_PATH pass straight through, as do all requests while the
 * configuration is disabled. Otherwise the header is parsed, the chain authenticated and the
 * timing and success count recorded, and only then does the chain continue. Any exception records
 * the failure time, writes an error response through the error handler, writes an audit entry and
 * stops the request.
 */
package com.torneno.webapi.mtls;

import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.webapi.logging.MtlsForWebApiCertificateAuthenticationFailuresAuditLog;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.Instant;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.web.filter.GenericFilterBean;

public class MtlsForWebApiX509AuthenticationFilter extends GenericFilterBean {
  private static final Logger LOG = LoggerFactory.getLogger(MtlsForWebApiX509AuthenticationFilter.class);

  private AntPathRequestMatcher antPathRequestMatcher;
  private MtlsForWebApiAuthenticator mtlsForWebApiAuthenticator;
  private CertificateParser certificateParser;
  private final MtlsForWebApiConfiguration mtlsForWebApiConfiguration;

  private final MtlsForWebApiX509AuthenticationFilterErrorHandler mtlsForWebApiX509AuthenticationFilterErrorHandler;

  public MtlsForWebApiX509AuthenticationFilter(
      MtlsForWebApiAuthenticator mtlsForWebApiAuthenticator,
      CertificateParser certificateParser,
      MtlsForWebApiConfiguration mtlsForWebApiConfiguration,
      MtlsForWebApiX509AuthenticationFilterErrorHandler mtlsForWebApiX509AuthenticationFilterErrorHandler) {
    this.mtlsForWebApiAuthenticator = mtlsForWebApiAuthenticator;
    this.antPathRequestMatcher = new AntPathRequestMatcher(MtlsForWebApiCommons.WEB_API_PATH);
    this.certificateParser = certificateParser;
    this.mtlsForWebApiConfiguration = mtlsForWebApiConfiguration;
    this.mtlsForWebApiX509AuthenticationFilterErrorHandler = mtlsForWebApiX509AuthenticationFilterErrorHandler;
  }

  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
    // The casts assume an HTTP request; any other request type throws ClassCastException outside
    // the try.
    if (shouldSkipFilter((HttpServletRequest) request)) {
      LOG.debug("Skipping mTLS authn for WebAPI checks since either mTLS is disabled or request is not a WebAPI request");
      chain.doFilter(request, response);
      return;
    }
    // Stays empty in the audit entry when parsing fails or no certificate is present, since it is
    // filled only after a non-empty chain is parsed.
    String certThumbprint = "";
    // Taken before parsing, so both recorded durations include parse time.
    Instant startTime = Instant.now();
    try {
      X509Certificate[] certChain = certificateParser.parse(((HttpServletRequest) request).getHeader(MtlsForWebApiCommons.CERT_HEADER_NAME));
      if (certChain == null || certChain.length == 0) {
        String path;
        try {
          path = new URIBuilder(((HttpServletRequest) request).getRequestURI()).getPath();
        } catch (URISyntaxException e) {
          path = "Bad-URI";
        }
        LOG.warn("Client certificate is empty or null. Path of the request is {}", path);
        // This IllegalStateException is how the error handler tells a missing certificate apart
        // from a rejected one.
        throw new IllegalStateException("Client certificate is empty or null");
      }
      // SHA-1 of the first certificate's DER encoding. It is computed before authenticate so that
      // a rejected certificate still gets a thumbprint in the audit entry.
      certThumbprint = DigestUtils.sha1Hex(certChain[0].getEncoded());
      mtlsForWebApiAuthenticator.authenticate(certChain);
      MtlsForWebApiMetricsObserver.logMtlsAuthenticationSuccessTime(Duration.between(startTime, Instant.now()).toMillis());
      ProductMetricsAggregatedDataCollector.recordData(MtlsForWebApiCommons.MTLS_WEBAPI_CALL_SUCCESS_METRIC_KEY);
    } catch (Exception e) {
      MtlsForWebApiMetricsObserver.logMtlsAuthenticationFailureTime(Duration.between(startTime, Instant.now()).toMillis());
      LOG.error("Received an exception while attempting to parse certificate.", e);
      // If writing the response throws IOException, it propagates and the audit entry below is not
      // written.
      mtlsForWebApiX509AuthenticationFilterErrorHandler.handle(e, request, response);
      MtlsForWebApiCertificateAuthenticationFailuresAuditLog.log(certThumbprint, ((HttpServletRequest) request).getRequestURI());
      return;
    }

    // Kept outside the try so exceptions from later filters or from the endpoint are not counted
    // as authentication failures.
    chain.doFilter(request, response);
  }

  private boolean shouldSkipFilter(HttpServletRequest request) {
    if (!mtlsForWebApiConfiguration.isEnabled()) {
      return true;
    }
    return !antPathRequestMatcher.matches(request);
  }
}
