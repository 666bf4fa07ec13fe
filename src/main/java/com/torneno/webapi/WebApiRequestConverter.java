package com.torneno.webapi;

import com.torneno.suiteapi.common.exceptions.AppianStorageException;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.DocumentInputStream;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.ExtendedTypeService;
import com.torneno.type.cdt.HttpHeader;
import com.torneno.type.cdt.HttpQueryParameter;
import com.torneno.type.cdt.WebApiDto;
import com.torneno.type.cdt.WebApiRequest;
import com.torneno.webapi.multipart.WebApiReceiveMultipartDocCreator;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Supplier;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Turns an incoming servlet request into a WebApiRequest CDT. The endpoint's request body type
 * decides whether the body is stored as a document, uploaded as multipart, or read as text.
 */
public class WebApiRequestConverter {
    public static final String DOCUMENT_HEADER = "Appian-Document-Name";
    public static final String DEFAULT_DOC_NAME = "Untitled document from web API";

    /**
     * Skips the "webapi" segment and the one after it. For "/suite/webapi/orders/42/items" the
     * split gives ["", "suite", "webapi", "orders", "42", "items"], "webapi" is at index 2, and
     * the path becomes "42/items".
     */
    private static final int PATH_PARAMETERS_OFFSET = 2;

    private final TypeService typeService;
    private final Supplier<ContentService> contentServiceSupplier;
    private final WebApiReceiveDocCreator webApiReceiveDocCreator;
    private final WebApiReceiveMultipartDocCreator webApiReceiveMultipartDocCreator;

    public WebApiRequestConverter(
            ExtendedTypeService typeService,
            Supplier<ContentService> contentServiceSupplier,
            WebApiReceiveDocCreator webApiReceiveDocCreator,
            WebApiReceiveMultipartDocCreator webApiReceiveMultipartDocCreator) {
        this.typeService = typeService;
        this.contentServiceSupplier = contentServiceSupplier;
        this.webApiReceiveDocCreator = webApiReceiveDocCreator;
        this.webApiReceiveMultipartDocCreator = webApiReceiveMultipartDocCreator;
    }

    /**
     * Converts HttpServletRequest to WebApiRequest and handles the body depending on the body type
     *
     * @param httpServletRequest HttpServletRequest being passed to initial WebApi endpoint
     * @param webApi WebApi whose request body type decides how the body is handled
     * @return WebApiRequest made with info from HttpServletRequest
     */
    WebApiRequest convertHttpToWebApiRequest(HttpServletRequest httpServletRequest, WebApi webApi)
            throws IOException {
        String url = WebApiUrlConstructor.constructUrlFromHttpRequest(httpServletRequest);
        WebApiRequest webApiRequest = new WebApiRequest(typeService);
        webApiRequest.setPath(getPathFromHttpRequestUrl(url));
        webApiRequest.setQueryParameters(getQueryParametersFromQueryString(httpServletRequest.getQueryString()));
        webApiRequest.setHeaders(getHeadersFromHttpRequest(httpServletRequest));

        // Only one branch may run, because a servlet request allows either getInputStream or
        // getReader, not both.
        if (shouldConvertBodyToDocument(webApi)) {
            Long docId = webApiReceiveDocCreator.saveDocument(httpServletRequest.getInputStream(), webApiRequest,
                    webApi.getReceiveDocumentsFolder());
            // Body and document id are exclusive, so the text body is cleared once the body is
            // stored as a document.
            webApiRequest.setBody(null);
            webApiRequest.setDocumentId(docId);
        } else if (shouldConvertBodyToMultipart(webApi)) {
            webApiReceiveMultipartDocCreator.uploadMultipartRequest(httpServletRequest, webApi.getReceiveDocumentsFolder());
        } else {
            webApiRequest.setBody(getBodyFromHttpRequest(httpServletRequest));
            webApiRequest.setDocumentId(null);
        }

        return webApiRequest;
    }

    /**
     * Checks if WebApiRequest body is a document and if so, saves document and attaches it to WebApiRequest
     *
     * @param webApiRequest WebApiRequest converted from HttpServletRequest
     * @param webApi WebApi parsed from endpoint in HttpServletRequest
     */
    WebApiRequest attachDocumentToWebApiRequest(WebApiRequest webApiRequest, WebApiDto webApi) {
        Long documentId = webApiRequest.getDocumentId();
        if (documentId == null) {
            return webApiRequest;
        }

        // The document is kept only for BINARY endpoints that have a receive folder. Otherwise the
        // id is cleared so that no document id reaches the endpoint.
        if (!WebApi.RequestBodyType.BINARY.name().equals(webApi.getRequestBodyType())
                ||  webApi.getReceiveDocsFolder() == null) {
            webApiRequest.setDocumentId(null);
            return webApiRequest;
        }

        try {
            // Reads the already stored document and saves it again into the endpoint's receive
            // folder. The id from that save replaces the original id.
            DocumentInputStream documentInputStream = contentServiceSupplier.get().getDocumentInputStream(documentId);
            InputStream inputStream = new BufferedInputStream(documentInputStream);
            Long docId = webApiReceiveDocCreator.saveDocument(inputStream, webApiRequest,
                    webApi.getReceiveDocsFolder().getId());
            webApiRequest.setBody(null);
            webApiRequest.setDocumentId(docId);
        } catch (InvalidContentException | AppianStorageException e) {
            // Content and storage failures are rethrown unchecked because this method declares no
            // checked exceptions.
            throw new RuntimeException(e);
        }

        return webApiRequest;
    }

    /**
     * Checks if the request body will be a document, and therefore should be converted into a document upon receiving it
     *
     * @param webApi WebApi parsed from endpoint in HttpServletRequest
     * @return boolean showing if the request body should be a document
     */
    private boolean shouldConvertBodyToDocument(WebApi webApi) {
        // A null body type means a plain text body. A name that is not a RequestBodyType constant
        // makes valueOf throw IllegalArgumentException.
        String bodyType = webApi.getRequestBodyType();
        return webApi.getRequestBodyType() != null
                && WebApi.RequestBodyType.BINARY.equals(WebApi.RequestBodyType.valueOf(bodyType));
    }

    /**
     * Checks if the request body will be a multipart mime request, and therefore should be converted into document(s) upon receiving it
     *
     * @param webApi WebApi parsed from endpoint in HttpServletRequest
     * @return boolean showing if the request body should be multipart
     */
    private boolean shouldConvertBodyToMultipart(WebApi webApi) {
        String bodyType = webApi.getRequestBodyType();
        return webApi.getRequestBodyType() != null
                && WebApi.RequestBodyType.MULTIPART.equals(WebApi.RequestBodyType.valueOf(bodyType));
    }

    /**
     * Gets path from HttpServletRequest url
     *
     * @param url URL String from HttpServletRequest
     * @return path String
     */
    private String getPathFromHttpRequestUrl(String url) {
        try {
            URI myUrl = new URI(url);
            url = myUrl.getPath();
        } catch (URISyntaxException e) {
            return "";
        }

        // String.split drops trailing empty strings, so a trailing slash adds no empty segment. If
        // the alias is the last segment, the sublist is empty and the path is "".
        List<String> allPathSegments = Arrays.asList(url.split("/"));
        int startOfPathParameters = allPathSegments.indexOf("webapi") + PATH_PARAMETERS_OFFSET;
        List<String> pathParameters = allPathSegments.subList(startOfPathParameters, allPathSegments.size());
        return String.join("/", pathParameters);
    }

    /**
     * Generates a list of CDTs corresponding to all query parameters in a query string
     *
     * @param queryString Query string from HttpServletRequest
     * @return list of HttpQueryParameter CDTs
     */
    private List<HttpQueryParameter> getQueryParametersFromQueryString(String queryString) {
        List<HttpQueryParameter> list = Lists.newArrayList();

        if (!Strings.isNullOrEmpty(queryString)) {
            // Names and values are percent-decoded as UTF-8, with '+' read as a space. A parameter
            // without '=' gets a null value, and repeated names each give their own entry, in
            // query order.
            List<NameValuePair> queryParameters = URLEncodedUtils.parse(queryString, StandardCharsets.UTF_8);

            for (NameValuePair queryParameter : queryParameters) {
                HttpQueryParameter httpQueryParameter = new HttpQueryParameter(typeService);

                httpQueryParameter.setName(queryParameter.getName());
                httpQueryParameter.setValue(queryParameter.getValue());

                list.add(httpQueryParameter);
            }
        }

        return list;
    }

    /**
     * Converts all headers from HttpServletRequest into CDT
     *
     * @param httpServletRequest request to get headers from
     * @return List of CDTs, each corresponding to one header in HttpServletRequest
     */
    private List<HttpHeader> getHeadersFromHttpRequest(HttpServletRequest httpServletRequest) {
        List<HttpHeader> headerCdts = new ArrayList<>();
        Enumeration<String> headerNames = httpServletRequest.getHeaderNames();

        while (headerNames.hasMoreElements()) {
            String headerName = headerNames.nextElement();
            Enumeration<String> headerValues = httpServletRequest.getHeaders(headerName);

            // A header with several values gives one entry per value, each repeating the header
            // name.
            while (headerValues.hasMoreElements()) {
                String value = headerValues.nextElement();
                HttpHeader headerCdt = new HttpHeader(typeService);

                headerCdt.setName(headerName);
                headerCdt.setValue(value);

                headerCdts.add(headerCdt);
            }
        }
        return headerCdts;
    }

    /**
     * Reads body from input stream and parses it into a string
     *
     * @param httpServletRequest request body to get
     * @return string representation of HttpServletRequest body
     */
    private String getBodyFromHttpRequest(HttpServletRequest httpServletRequest) throws IOException {
        // The reader decodes using the request's character encoding, and try-with-resources closes
        // it after the whole body is read.
        try (BufferedReader reader = httpServletRequest.getReader()) {
            return IOUtils.toString(reader);
        }
    }
}
