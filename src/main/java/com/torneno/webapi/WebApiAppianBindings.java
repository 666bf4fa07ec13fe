package com.torneno.webapi;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.DictionaryBuilder;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.bind.AppianBindings;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.type.cdt.HttpHeader;
import com.torneno.type.cdt.HttpQueryParameter;
import com.torneno.type.cdt.WebApiRequest;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * This class removes blacklisted headers from the WebApiRequest object and builds the request dictionary that is added
 * into the AppianBindings passed through the evaluation environment to the web API expression.
 */
public final class WebApiAppianBindings extends AppianBindings {

  private static final long serialVersionUID = 1L;

  /**
   * Names are lowercased once here so the lookup below can compare lowercased header names:
   * "authorization" and "AUTHORIZATION" are both dropped.
   */
  private static final Set<String> BLACKLISTED_REQUEST_HEADERS_IN_LOWERCASE =
      Collections.unmodifiableSet(Stream.of("Authorization", "Cookie", "X-APPIAN-CSRF-TOKEN", "User-UUID", "Appian-API-Key")
                                        .map(String::toLowerCase).collect(Collectors.toSet()));

  static final String REQUEST_KEY = "request";

  static final Id HTTP_DOMAIN_REQUEST_KEY = new Id(Domain.HTTP, REQUEST_KEY);

  /**
   * WebApiAppianBinding constructor that sets the request value that will be used during expression evaluation.
   *
   * @param request  The web API request
   * @param url  The url of the request
   */
  public WebApiAppianBindings(@NotNull WebApiRequest request, @NotNull String url) {
    setRequestBindings(request, url);
  }

  /**
   * Returns whether a form-urlencoded Content-Type header is present among the headers that remain
   * after filtering.
   */
  private boolean setRequestBindings(WebApiRequest webApiRequest, String url) {
    // Blacklisted headers are removed before the dictionary is built, so they never reach the
    // expression's request value. This replaces the headers on the caller's WebApiRequest object.
    webApiRequest.setHeaders(removeBlacklistedHttpHeaders(webApiRequest));
    AnnotatedValue annotatedValue = buildRequestDictionary(webApiRequest, url);
    set(HTTP_DOMAIN_REQUEST_KEY, annotatedValue.getValue());
    return annotatedValue.getHasFormDataHeader();
  }

  @VisibleForTesting
  List<HttpHeader> removeBlacklistedHttpHeaders(WebApiRequest request) {
    List<HttpHeader> headersWithoutBlacklistedHeaders = Lists.newArrayList();
    // The header list must not be null, and a header with a null name throws NullPointerException
    // at toLowerCase.
    for (HttpHeader header : request.getHeaders()) {
      if (!BLACKLISTED_REQUEST_HEADERS_IN_LOWERCASE.contains(header.getName().toLowerCase())) {
        headersWithoutBlacklistedHeaders.add(header);
      }
    }

    return headersWithoutBlacklistedHeaders;
  }

  static final String PATH_SEGMENT_KEY = "pathSegments";
  static final String URL_KEY = "url";
  static final String QUERY_PARAMETERS_KEY = "queryParameters";
  static final String BODY_KEY = "body";
  static final String FORM_DATA_KEY = "formData";
  static final String HEADERS_KEY = "headers";


  /**
   * Build the dictionary Value that will be set on the Appian bindings for the keys above including the headers and query parameters.
   *
   * @param webApiRequest The web API request
   * @param url The url of the request
   * @return The dictionary value of the HTTP request
   */
  private AnnotatedValue buildRequestDictionary(WebApiRequest webApiRequest, String url) {
    DictionaryBuilder dictBuilder = DictionaryBuilder.builder();

    dictBuilder.put(URL_KEY, Type.STRING.valueOf(url));
    dictBuilder.put(PATH_SEGMENT_KEY, buildPathValue(webApiRequest.getPath()));
    dictBuilder.put(QUERY_PARAMETERS_KEY, buildQueryParametersValue(webApiRequest.getQueryParameters()));
    AnnotatedValue annotatedHeadersValue = buildHeadersValue(webApiRequest.getHeaders());
    boolean hasFormDataHeader = annotatedHeadersValue.getHasFormDataHeader();
    dictBuilder.put(HEADERS_KEY, annotatedHeadersValue.getValue());
    // A non-null document id means the body is held as a document; then the body value is a
    // Document and formData is not set, even when a form header is present.
    boolean notReceivingBinary = webApiRequest.getDocumentId() == null;
    // The formData key is present only for form-urlencoded bodies held as text; otherwise the key
    // is absent, not null.
    if (hasFormDataHeader && notReceivingBinary) {
      dictBuilder.put(FORM_DATA_KEY, parseFormDataFromBody(webApiRequest.getBody()));
    }
    Value<?> bodyValue =
        notReceivingBinary ? Type.STRING.valueOf(webApiRequest.getBody())
            : Type.DOCUMENT.valueOf(Integer.valueOf(webApiRequest.getDocumentId().intValue()));
    dictBuilder.put(BODY_KEY, bodyValue);

    Value<Dictionary> dictionaryValue = dictBuilder.buildValue();
    return new AnnotatedValue(dictionaryValue, hasFormDataHeader);
  }

  @VisibleForTesting
  Value<String[]> buildPathValue(String path) {
    // A null or empty path yields an empty list rather than a one-element list holding "".
    if (Strings.isNullOrEmpty(path)) {
      return Type.LIST_OF_STRING.valueOf(new String[0]);
    }
    // String.split keeps leading empty strings and drops trailing ones: "/a/b" gives ["", "a",
    // "b"], while "a/b/" gives ["a", "b"].
    return Type.LIST_OF_STRING.valueOf(path.split("/"));
  }

  /**
   * Builds {@link Dictionary}-typed query parameter {@link Value}.
   *
   * @param queryParameters a list of {@link HttpQueryParameter}s
   * @return a {@link Dictionary}-backed {@link Value} for query parameters
   */
  Value<Dictionary> buildQueryParametersValue(List<HttpQueryParameter> queryParameters) {
    DictionaryBuilder dictBuilder = DictionaryBuilder.builder();
    for (HttpQueryParameter parameter : queryParameters) {
      // Parameters with a null or empty name are skipped; a null value is still added.
      if (Strings.isNullOrEmpty(parameter.getName())) {
        continue;
      }

      dictBuilder.add(parameter.getName(), Type.STRING.valueOf(parameter.getValue()));
    }

    return dictBuilder.buildValue();
  }

  /**
   * Builds {@link Dictionary}-typed header {@link Value}.
   *
   * @param headers a list of {@link HttpHeader}s
   * @return a {@link Dictionary}-backed {@link Value} for headers
   */
  @VisibleForTesting
  AnnotatedValue buildHeadersValue(List<HttpHeader> headers) {
    DictionaryBuilder dictBuilder = DictionaryBuilder.builder();
    boolean hasFormDataHeader = false;
    for (HttpHeader header : headers) {
      String name = header.getName();
      String value = header.getValue();
      // The flag is set once and never cleared. containsIgnoreCase also matches values with
      // parameters, for example "application/x-www-form-urlencoded; charset=UTF-8".
      if (!hasFormDataHeader && "Content-Type".equalsIgnoreCase(name)
          && StringUtils.containsIgnoreCase(value, "application/x-www-form-urlencoded")) {
        hasFormDataHeader = true;
      }
      // Every header, Content-Type included, is added whether or not it set the flag.
      dictBuilder.add(name, Type.STRING.valueOf(value));
    }

    Value<Dictionary> dictionaryValue = dictBuilder.buildValue();
    return new AnnotatedValue(dictionaryValue, hasFormDataHeader);
  }

  /**
   * Pairs a built dictionary with the form-data flag so the header scan happens only once.
   */
  static final class AnnotatedValue {

    private final Value<Dictionary> value;
    private final boolean hasFormDataHeader;

    AnnotatedValue(Value<Dictionary> value, boolean hasFormDataHeader) {
      this.value = value;
      this.hasFormDataHeader = hasFormDataHeader;
    }

    Value<Dictionary> getValue() {
      return value;
    }

    boolean getHasFormDataHeader() {
      return hasFormDataHeader;
    }
  }

  /**
   * Builds {@link Dictionary}-typed formData {@link Value}.
   * Returns a null dictionary if the body is empty or cannot be parsed.
   *   See convertBodyToListOfFormData in BodyFormDataConverter.java
   *
   * @param body the raw body string
   * @return a {@link Dictionary}-backed {@link Value} for formData
   */
  @VisibleForTesting
  Value<Dictionary> parseFormDataFromBody(String body) {
    // A null or empty body, or any exception from the converter, gives a null dictionary value
    // instead of an error, so a malformed form body never fails the request.
    if (Strings.isNullOrEmpty(body)) {
      return Type.DICTIONARY.valueOf((Dictionary) null);
    }

    BodyFormDataConverter bodyFormDataConverter = new BodyFormDataConverter();
    List<Pair<String, String>> formDataPairList;
    try {
      formDataPairList = bodyFormDataConverter.convertBodyToListOfFormData(body);
    } catch (Exception e) {
      return Type.DICTIONARY.valueOf((Dictionary) null);
    }

    DictionaryBuilder dictionaryBuilder = DictionaryBuilder.builder();
    for (Pair<String, String> formDataPair : formDataPairList) {
      String name = formDataPair.getLeft();
      String value = formDataPair.getRight();
      dictionaryBuilder.add(name, Type.STRING.valueOf(value));
    }

    return dictionaryBuilder.buildValue();
  }
}
