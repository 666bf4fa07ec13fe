/*
 * Logs an authentication failure by its cause and answers with HTTP 403 and a JSON Web API error
 * body. IllegalStateException marks a missing certificate, CertificateException a parse or trust
 * failure, and anything else is logged as unknown. The client receives the same response in every
 * case.
 */
package com.torneno.webapi.mtls;

import com.torneno.common.I18nUtils;
import com.torneno.common.LocaleUtils;
import com.torneno.common.webapi.WebApiErrorBuilder;
import com.torneno.common.webapi.WebApiErrorFormatter;
import com.torneno.common.webapi.WebApiErrorJsonFormatter;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Locale;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for taking action when an authentication error occurs attempting
 * to authenticate the client certificate of a Web API request.
 */
public class MtlsForWebApiX509AuthenticationFilterErrorHandlerImpl implements MtlsForWebApiX509AuthenticationFilterErrorHandler {

  private static final Logger LOG = LoggerFactory.getLogger(MtlsForWebApiX509AuthenticationFilterErrorHandlerImpl.class);

  @Override
  public void handle(Exception e, ServletRequest request, ServletResponse response) throws IOException {
    if (e instanceof IllegalStateException) {
      LOG.error("Certificate is not passed in the request: ", e);
    } else if (e instanceof CertificateException) {
      LOG.error("Error authenticating client cert: ", e);
    } else {
      LOG.error("Unknown error: ", e);
    }
    buildErrorResponse((HttpServletRequest) request, (HttpServletResponse) response);
  }

  @SuppressFBWarnings("XSS_SERVLET")
  private void buildErrorResponse(HttpServletRequest request, HttpServletResponse response) throws IOException {
    // The locale is read from the request headers and passed through
    // I18nUtils.getPrimaryIfInvalid; the error message takes no arguments.
    WebApiErrorBuilder builder = new WebApiErrorBuilder(ErrorCode.WEB_API_AUTHENTICATION_ERROR, getLocale(request), new Object[] {});
    WebApiErrorFormatter formatter = new WebApiErrorJsonFormatter();
    // The error body names the request URI as the failing resource.
    builder.setResource(request.getRequestURI()).setWebApiErrorFormatter(formatter);
    // Status and content type are set before getWriter, because a content type set after the
    // writer is obtained no longer changes its character encoding.
    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
    response.setContentType(formatter.getContentType());
    response.getWriter().write(builder.build());
  }

  private Locale getLocale(HttpServletRequest request) {
    return I18nUtils.getPrimaryIfInvalid(LocaleUtils.getLocaleFromHeader(request));
  }
}
