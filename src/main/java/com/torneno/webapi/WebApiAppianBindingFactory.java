package com.torneno.webapi;

import com.torneno.type.cdt.WebApiDto;
import com.torneno.type.cdt.WebApiRequest;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.validation.constraints.NotNull;

/**
 * Allows for the creation of WebApiAppianBindings (for use in Appian Expression context) via a raw WebApiRequest object or
 *   raw HttpServletRequest (via the WebApiRequestConverter).
 */
public class WebApiAppianBindingFactory {
  private final WebApiRequestConverter converter;

  public WebApiAppianBindingFactory(WebApiRequestConverter converter) {
    this.converter = converter;
  }

  /**
   * Parse the HttpServletRequest object to set specific values that will be passed directly into the
   *   evaluator during expression evaluation.
   *
   * @param request         Http Servlet request which contains additional information to use (body, context path, method, etc.)
   * @param webApi          WebApi object given
   * @return AppianBindings configured with the inputs given by the servlet request and web API.
   * @throws IOException  Exception from parsing the request body
   */
  public WebApiAppianBindings fromServletRequest(HttpServletRequest request, WebApi webApi) throws IOException {
    // Conversion runs first; the bindings constructor then removes blacklisted headers from this
    // converted request's header list, so the caller sees the filtered list too.
    WebApiRequest webApiRequest = converter.convertHttpToWebApiRequest(request, webApi);
    String url = WebApiUrlConstructor.constructUrlFromHttpRequest(request);

    return new WebApiAppianBindings(webApiRequest, url);
  }

  /**
   * Parse a WebApiRequest object to set specific values that will be passed directly into the evaluator during
   *   expression evaluation.
   *
   * @param webApiRequest   The WebAPI request to parse
   * @param webApi          The web API
   * @return AppianBindings configured with the inputs given by the WebAPI request and web API.
   */
  public WebApiAppianBindings fromWebApiRequest(@NotNull WebApiRequest webApiRequest, WebApiDto webApi) {
    // The URL is built from the request with the document attached, combined with the web API's
    // URL alias.
    WebApiRequest newWebApiRequest = converter.attachDocumentToWebApiRequest(webApiRequest,webApi);
    String url = WebApiUrlConstructor.constructUrlFromWebApiRequest(newWebApiRequest, webApi.getUrlAlias());

    return new WebApiAppianBindings(newWebApiRequest, url);
  }
}
