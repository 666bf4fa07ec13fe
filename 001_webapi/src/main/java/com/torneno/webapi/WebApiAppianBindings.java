package com.torneno.webapi;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.DictionaryBuilder;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.bind.AppianBindings;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.type.ExtendedTypeService;
import com.torneno.type.cdt.HttpHeader;
import com.torneno.type.cdt.HttpQueryParameter;
import com.torneno.type.cdt.WebApiRequest;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.tuple.Pair;

/**
 * {@link AppianBindings} subclass that facilitates building of bindings when calling a Web API.
 */
public class WebApiAppianBindings extends AppianBindings {
  private static final long serialVersionUID = 1L;

  /**
   * Names are stored lowercase because incoming header names are lowercased before lookup, making
   * the match case-insensitive.
   */
  private static final Set<String> BLACKLISTED_REQUEST_HEADERS_IN_LOWERCASE = ImmutableSet.of(
      "cookie",
      "x-appian-csrf-token"
  );

  public static final String REQUEST_KEY = "request";
  public static final Id HTTP_DOMAIN_REQUEST_KEY = new Id(Domain.HTTP, REQUEST_KEY);
  public static final String PATH_SEGMENT_KEY = "pathSegments";
  public static final String URL_KEY = "url";
  public static final String QUERY_PARAMETERS_KEY = "queryParameters";
  public static final String BODY_KEY = "body";
  public static final String FORM_DATA_KEY = "formData";
  public static final String HEADERS_KEY = "headers";

  //This values will be set by buildHeadersValue if the Content-Type is "application/x-www-form-urlencoded"
  private boolean hasFormDataHeader = false;

  /**
   * This field is not serialized, so it is null after deserialization. It is also null when the
   * WebApiRequest constructor is used.
   */
  private transient HttpToWebApiRequestConverter converter;

  public WebApiAppianBindings(final HttpServletRequest request, final ExtendedTypeService extendedTypeService)
      throws IOException {
    this.converter = new HttpToWebApiRequestConverter(request, extendedTypeService);
    final WebApiRequest webApiRequest = converter.convertHttpToWebApiRequest();
    setRequestBindings(webApiRequest, WebApiUrlConstructor.constructUrlFromHttpRequest(request));
  }

  /**
   * The converter is never created on this path, so the getter returns null.
   */
  public WebApiAppianBindings(@NotNull final WebApiRequest webApiRequest, @NotNull final String urlAlias) {
    setRequestBindings(webApiRequest, WebApiUrlConstructor.constructUrlFromWebApiRequest(webApiRequest, urlAlias));
  }

  @SuppressWarnings("unchecked")
  private void setRequestBindings(final WebApiRequest webApiRequest, final String url) {
    // The filtered list is written back into the caller's request object. This must run before the
    // dictionary is built, so that blacklisted headers never reach the headers binding.
    webApiRequest.setHeaders(removeBlacklistedHttpHeaders(webApiRequest));
    put(HTTP_DOMAIN_REQUEST_KEY, buildRequestDictionary(webApiRequest, url));
  }

  @VisibleForTesting
  List<HttpHeader> removeBlacklistedHttpHeaders(final WebApiRequest request) {
    final List<HttpHeader> headersWithoutBlacklistedHeaders = Lists.newArrayList();
    for (HttpHeader header : request.getHeaders()) {
      if (!BLACKLISTED_REQUEST_HEADERS_IN_LOWERCASE.contains(header.getName().toLowerCase())) {
        headersWithoutBlacklistedHeaders.add(header);
      }
    }
    return headersWithoutBlacklistedHeaders;
  }

  @SuppressWarnings("unchecked")
  private Value<Dictionary> buildRequestDictionary(WebApiRequest webApiRequest, String url) {
    DictionaryBuilder dictBuilder = DictionaryBuilder.builder();
    dictBuilder.put(URL_KEY, Type.STRING.valueOf(url));
    dictBuilder.put(PATH_SEGMENT_KEY, buildPathValue(webApiRequest.getPath()));
    dictBuilder.put(QUERY_PARAMETERS_KEY, buildQueryParametersValue(webApiRequest.getQueryParameters()));
    // This must run before the flag check below, because building the headers is what sets
    // hasFormDataHeader.
    dictBuilder.put(HEADERS_KEY, buildHeadersValue(webApiRequest.getHeaders()));
    dictBuilder.put(BODY_KEY, Type.STRING.valueOf(webApiRequest.getBody()));
    // The formData key is added only when some Content-Type header exactly equals the
    // form-urlencoded type, ignoring case. A value carrying extra parameters after the type does
    // not match.
    if (hasFormDataHeader) {
      dictBuilder.put(FORM_DATA_KEY, parseFormDataFromBody(webApiRequest.getBody()));
    }
    return dictBuilder.buildValue();
  }

  @VisibleForTesting
  @SuppressWarnings("unchecked")
  Value<String[]> buildPathValue(String path) {
    if (Strings.isNullOrEmpty(path)) {
      return Type.LIST_OF_STRING.valueOf(new String[0]);
    }
    // For example, "a/b" gives ["a","b"] and "/a" gives ["","a"]. Trailing empty segments are
    // dropped.
    return Type.LIST_OF_STRING.valueOf(path.split("/"));
  }

  @SuppressWarnings("unchecked")
  Value<Dictionary> buildQueryParametersValue(List<HttpQueryParameter> queryParameters) {
    DictionaryBuilder dictBuilder = DictionaryBuilder.builder();
    for (HttpQueryParameter parameter : queryParameters) {
      // Parameters with a null or empty name are left out of the dictionary entirely.
      if (Strings.isNullOrEmpty(parameter.getName())) {
        continue;
      }
      dictBuilder.add(parameter.getName(), Type.STRING.valueOf(parameter.getValue()));
    }
    return dictBuilder.buildValue();
  }

  @VisibleForTesting
  @SuppressWarnings("unchecked")
  Value<Dictionary> buildHeadersValue(List<HttpHeader> headers) {
    DictionaryBuilder dictBuilder = DictionaryBuilder.builder();
    for (HttpHeader header : headers) {
      String name = header.getName();
      String value = header.getValue();

      if ("Content-Type".equalsIgnoreCase(name)
          && "application/x-www-form-urlencoded".equalsIgnoreCase(value)) {
        // The flag is only ever set to true and is never cleared, so one matching header in any
        // call keeps it on.
        hasFormDataHeader = true;
      }
      dictBuilder.add(name, Type.STRING.valueOf(value));
    }
    return dictBuilder.buildValue();
  }

  @VisibleForTesting
  @SuppressWarnings("unchecked")
  Value<Dictionary> parseFormDataFromBody(String body) {
    // Both an empty body and an unparseable body produce a null dictionary rather than an error.
    if (Strings.isNullOrEmpty(body)) {
      return Type.DICTIONARY.valueOf(null);
    }

    // get form data from body; an unparseable body yields a null dictionary
    BodyFormDataConverter bodyFormDataConverter = new BodyFormDataConverter();
    List<Pair<String, String>> formDataPairList;
    try {
      formDataPairList = bodyFormDataConverter.convertBodyToListOfFormData(body);
    } catch (Exception e) {
      return Type.DICTIONARY.valueOf(null);
    }

    DictionaryBuilder dictionaryBuilder = DictionaryBuilder.builder();
    for (Pair<String, String> formDataPair : formDataPairList) {
      String name = formDataPair.getLeft();
      String value = formDataPair.getRight();
      dictionaryBuilder.add(name, Type.STRING.valueOf(value));
    }

    return dictionaryBuilder.buildValue();
  }

  @VisibleForTesting
  HttpToWebApiRequestConverter getHttpToWebApiRequestConverter() {
    return converter;
  }
}
