/*
 * Builds absolute URL strings for web API calls. One method rebuilds the URL of an incoming
 * servlet request, including its query string. The other assembles a URL from the configured base
 * URI, the fixed servlet prefix, an escaped alias, escaped path segments and form-encoded query
 * parameters. The path and query builders each return an empty string when there is nothing to
 * add, so the assembled URL just ends earlier.
 */
package com.torneno.webapi;

import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.type.cdt.HttpQueryParameter;
import com.torneno.type.cdt.WebApiRequest;
import com.google.common.base.Charsets;
import com.google.common.base.Strings;
import com.google.common.net.UrlEscapers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public final class WebApiUrlConstructor {
    public static final String WEBAPI_SERVLET_URL = "/webapi";

    private WebApiUrlConstructor() {

    }

    public static String constructUrlFromHttpRequest(HttpServletRequest request) {
        // getRequestURL leaves out the query string, so it is appended after '?' only when the
        // request has one.
        StringBuffer url = request.getRequestURL();
        String queryString = request.getQueryString();
        if (queryString != null) {
            url.append('?').append(queryString);
        }
        return url.toString();
    }

    public static String constructUrlFromWebApiRequest(WebApiRequest webApiRequest, String urlAlias) {
        // The order is base URI, "/webapi/", alias, path segments, then query. For example, alias
        // "a b", path "x/y" and parameter q=1 give <base>/webapi/a%20b/x/y?q=1.
        StringBuilder url = new StringBuilder();
        url.append(ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getBaseUri());
        url.append(WEBAPI_SERVLET_URL);
        url.append("/");
        url.append(encodePath(urlAlias));
        url.append(buildPath(webApiRequest));
        url.append(buildQueryString(webApiRequest));
        return url.toString();
    }

    private static String buildPath(WebApiRequest webApiRequest) {
        StringBuilder pathString = new StringBuilder();
        String path = webApiRequest.getPath();
        if (!Strings.isNullOrEmpty(path)) {
            // split drops trailing empty strings but keeps leading ones. A path "x/" becomes "/x",
            // while "/x" yields segments "" and "x" and so produces "//x".
            String[] pathList = path.split("/");
            for (String pathPart: pathList) {
                pathString.append("/");
                pathString.append(encodePath(pathPart));
            }
        }
        return pathString.toString();
    }

    private static String buildQueryString(WebApiRequest webApiRequest) {
        StringBuilder queryString = new StringBuilder();

        List<HttpQueryParameter> queryParameters = webApiRequest.getQueryParameters();
        if (queryParameters != null && queryParameters.size() > 0) {
            queryString.append("?");
            int queryParametersSize = queryParameters.size();

            for (int i = 0; i < queryParametersSize; i++) {
                HttpQueryParameter httpQueryParameter = queryParameters.get(i);
                // The separator goes before every parameter except the first, giving n1=v1&n2=v2.
                if (i > 0) {
                    queryString.append("&");
                }
                queryString.append(encodeQueryParameters(httpQueryParameter.getName()));
                queryString.append("=");
                queryString.append(encodeQueryParameters(httpQueryParameter.getValue()));
            }
        }
        return queryString.toString();
    }

    private static String encodeQueryParameters(String value) {
        try {
            // URLEncoder uses form encoding, so a space becomes '+' here while the path escaper
            // writes %20. If the charset is rejected, the raw value is returned.
            value = URLEncoder.encode(value, Charsets.UTF_8.displayName());
        } catch (UnsupportedEncodingException e) {
            // fall back to the unencoded value
        }
        return value;
    }

    private static String encodePath(String value) {
        // The path segment escaper also escapes '/' and '?', so a value stays one path segment.
        return UrlEscapers.urlPathSegmentEscaper().escape(value);
    }
}
