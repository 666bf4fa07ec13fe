package com.torneno.webapi;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.suiteapi.common.exceptions.AppianStorageException;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.type.cdt.WebApiResponse;
import com.torneno.type.refs.DocumentRef;
import com.google.common.base.MoreObjects;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collection;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.springframework.http.HttpStatus;

/**
 * Writes a web API response body, either a stored document or a text body, and returns the number
 * of bytes it reports.
 */
public class WebApiResponseBodyWriter {
    private static final String CONTENT_DISPOSITION_HEADER_NAME_LOWERED = "content-disposition";
    private LegacyServiceProvider legacyServiceProvider;
    private static final String PRODUCT_METRICS_KEY_BASE = "webApi.execution.serveDocument";

    public WebApiResponseBodyWriter(LegacyServiceProvider legacyServiceProvider) {
        this.legacyServiceProvider = legacyServiceProvider;
    }

    /**
     * Writes the HTTP response body, depending on which field of WebApiResponse CDT the response is.
     *
     * @param httpServletResponse The response to be sent back.
     * @param webApiResponse The CDT holding the response body or document.
     * @return The size of the response body in bytes.
     */
    public Integer write(HttpServletResponse httpServletResponse, WebApiResponse webApiResponse)
                                    throws IOException, InvalidVersionException, PrivilegeException,
                                        InvalidContentException, AppianStorageException {
        // A set document takes precedence over the text body. The body is used only when there is
        // no document.
        DocumentRef document = webApiResponse.getDocument();
        // Default value for "null" document is Integer.MIN_VALUE, so we need to check for that as well
        if (document == null || document.getId() == Integer.MIN_VALUE) {
          return writeTextBody(httpServletResponse, webApiResponse.getBody());
        }
        return writeDocumentBody(httpServletResponse, document);
    }

    /**
     * Writes an error body made of the status code and its reason phrase.
     * @param httpServletResponse The response to be sent back.
     * @param httpStatus The status to describe in the body.
     * @return The size of the error body in bytes.
     */
    public Integer writeErrorBody(HttpServletResponse httpServletResponse, HttpStatus httpStatus) throws IOException {
        return writeTextBody(httpServletResponse, httpStatus.value() + " - " + httpStatus.getReasonPhrase());
    }

    private Integer writeDocumentBody(HttpServletResponse httpServletResponse, DocumentRef document)
            throws IOException, InvalidContentException, InvalidVersionException, PrivilegeException,
                AppianStorageException {
        ProductMetricsAggregatedDataCollector.recordData(PRODUCT_METRICS_KEY_BASE);
        Document returnDocument =
                legacyServiceProvider.getContentService().download(document.getId(), Content.VERSION_CURRENT, false)[0];
        // Inspects headers already set on the response, so Content-Disposition must be set before
        // write is called.
        recordDocumentBodyProductMetrics(httpServletResponse, returnDocument.getDisplayName());

        try (InputStream input = returnDocument.getInputStream();
            ServletOutputStream output = httpServletResponse.getOutputStream()) {
            IOUtils.copy(input, output);
            // Returns the document's stored size, not a count of the bytes copied.
            return returnDocument.getBytes();
        }
    }

    private Integer writeTextBody(HttpServletResponse httpServletResponse, String body) throws IOException {
        // If body is null, just write an empty string instead
        body = MoreObjects.firstNonNull(body, "");
        httpServletResponse.getWriter().write(body);
        // The count uses the response's character encoding, the one the writer encodes with.
        return body.getBytes(Charset.forName(httpServletResponse.getCharacterEncoding())).length;
    }

    /**
     * For each header matching Content-Disposition in any case, records an override metric when
     * the value differs from inline; filename="<display name>". It also records exactly one of the
     * inline, attachment or other metrics.
     */
    private void recordDocumentBodyProductMetrics(HttpServletResponse httpServletResponse, String displayName) {
        Collection<String> headerNames = httpServletResponse.getHeaderNames();
        for (String headerName : headerNames) {
            // Use lowercase for the equality in case the desired header is different than "Content-Disposition"
            if (headerName.toLowerCase().equals(CONTENT_DISPOSITION_HEADER_NAME_LOWERED)) {
                String headerValue = httpServletResponse.getHeader(headerName);
                // This is not perfect as there's no guarantee that the filename doesn't have double quotes inside it,
                // but that's an acceptable risk.
                String defaultDispositionHeader = "inline; filename=\"" + displayName + "\"";
                if (!defaultDispositionHeader.equals(headerValue)){
                    ProductMetricsAggregatedDataCollector.recordData(PRODUCT_METRICS_KEY_BASE
                            + ".overrideContentDisposition");
                }
                // "inline" is checked first, so a value containing both words is counted as
                // inline.
                if (headerValue.toLowerCase().contains("inline")){
                    ProductMetricsAggregatedDataCollector.recordData(PRODUCT_METRICS_KEY_BASE
                            + ".inlineDisposition");
                } else if (headerValue.toLowerCase().contains("attachment")) {
                    ProductMetricsAggregatedDataCollector.recordData(PRODUCT_METRICS_KEY_BASE
                            + ".attachmentDisposition");
                } else {
                    ProductMetricsAggregatedDataCollector.recordData(PRODUCT_METRICS_KEY_BASE
                            + ".otherDisposition");
                }
            }
        }
    }
}
