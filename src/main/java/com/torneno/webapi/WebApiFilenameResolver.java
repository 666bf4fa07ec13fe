/*
 * Works out the basename and extension for a document sent in a Web API request. resolve passes
 * one builder through three steps in a fixed order: the document-name header, then the
 * Content-Type header, then a default basename. Each later step only fills what earlier steps left
 * unset, and each source that supplies a part is reported to the metrics logger.
 */
package com.torneno.webapi;

import com.torneno.documentwriting.FileResolution;
import com.torneno.type.cdt.HttpHeader;
import com.torneno.type.cdt.WebApiRequest;
import com.torneno.webapi.logging.DocumentMetricsLogger;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.fileupload.util.mime.MimeUtility;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.tika.mime.MimeTypeException;
import org.apache.tika.mime.MimeTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebApiFilenameResolver {

  private static final Logger LOG = LoggerFactory.getLogger(WebApiFilenameResolver.class);
  private final DocumentMetricsLogger documentMetricsLogger;

  public WebApiFilenameResolver(DocumentMetricsLogger documentMetricsLogger) {
    this.documentMetricsLogger = documentMetricsLogger;
  }

  /**
   * The order matters: the document header wins over Content-Type, and the default basename
   * applies only when the header gave none.
   */
  public FileResolution resolve(WebApiRequest request) {
    FileResolution.RememberBuilder rememberBuilder = FileResolution.builder();

    tryDocumentHeader(request, rememberBuilder);
    tryContentTypeHeader(request, rememberBuilder);
    tryDefault(rememberBuilder);
    return rememberBuilder.build();
  }

  private void tryContentTypeHeader(WebApiRequest request, FileResolution.RememberBuilder rememberBuilder) {
    // An extension taken from the document-name header is kept; Content-Type is consulted only
    // when none was found.
    if (rememberBuilder.hasExtension()) {
      return;
    }

    String contentType = getHeaderValue(request, "Content-Type");
    // Parameters are dropped, so "text/plain; charset=UTF-8" becomes "text/plain" before the Tika
    // lookup.
    String value = StringUtils.substringBefore(contentType, ";");
    try {
      // A type name Tika rejects throws MimeTypeException, which is swallowed and leaves the
      // extension unset.
      rememberBuilder.extension(MimeTypes.getDefaultMimeTypes().forName(value).getExtension());
      documentMetricsLogger.logExtension(DocumentMetricsLogger.FROM_CONTENT_TYPE);
    } catch (MimeTypeException e) {
      // ignored
    }
  }

  private void tryDefault(FileResolution.RememberBuilder rememberBuilder) {
    // The default basename applies only when the document header gave none.
    if (rememberBuilder.hasBasename()) {
      return;
    }

    rememberBuilder.basename(WebApiRequestConverter.DEFAULT_DOC_NAME);
    documentMetricsLogger.logName(DocumentMetricsLogger.DEFAULT_NAME);
  }

  private void tryDocumentHeader(WebApiRequest request, FileResolution.RememberBuilder rememberBuilder) {

    // Null when the request has no document-name header; the steps below then leave the builder's
    // parts unset.
    String docName = getHeaderValue(request, WebApiRequestConverter.DOCUMENT_HEADER);
    if (docName != null && !StringUtils.isBlank(docName)) {
      final String ENCODED_TOKEN_MARKER = "=?";

      // "=?" marks an RFC 2047 encoded word, which MimeUtility decodes into plain text.
      if (docName.indexOf(ENCODED_TOKEN_MARKER) >= 0) {
        //Try to decode in case of RFC 2047 encoding.
        try {
          docName = MimeUtility.decodeText(docName);
        } catch (UnsupportedEncodingException e) {
          if (LOG.isDebugEnabled()) {
            LOG.debug("RFC 2047 text decoding failure");
          }
          //Decoding failed leave as was
        }
      } else {
        //reinterpret the ISO-8859-1 bytes of the header value as UTF-8
        byte[] bytes = docName.getBytes(StandardCharsets.ISO_8859_1);
        // Treats the header characters as raw bytes and decodes them as UTF-8, recovering
        // non-ASCII names sent unencoded.
        docName = new String(bytes, StandardCharsets.UTF_8);
      }
    }

    // Splits at the last dot, so "report.final.pdf" gives basename "report.final" and extension
    // "pdf".
    rememberBuilder.basename(FilenameUtils.getBaseName(docName)).extension(FilenameUtils.getExtension(docName));

    if (rememberBuilder.hasBasename()) {
      documentMetricsLogger.logName(DocumentMetricsLogger.FROM_DOCUMENT_NAME_HEADER);
    }
    if (rememberBuilder.hasExtension()) {
      documentMetricsLogger.logExtension(DocumentMetricsLogger.FROM_DOCUMENT_NAME_HEADER);
    }
  }

  private String getHeaderValue(WebApiRequest request, String headerName) {
    // Header names match case-insensitively, and only the first matching header is used.
    return request.getHeaders().stream()
        .filter(h -> headerName.equalsIgnoreCase(h.getName()))
        .findFirst().map(HttpHeader::getValue)
        .orElse(null);
  }
}
