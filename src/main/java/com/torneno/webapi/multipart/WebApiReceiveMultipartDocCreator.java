package com.torneno.webapi.multipart;

import com.torneno.services.ServiceContextFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.cdt.HttpHeader;
import com.torneno.type.cdt.WebApiRequest;
import com.torneno.webapi.WebApiReceiveDocCreator;
import com.torneno.webapi.WebApiRequestConverter;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.MultipartStream.MalformedStreamException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Stores each file part of a multipart/form-data request as a document in a folder. Form fields
 * without a file are skipped.
 */
public class WebApiReceiveMultipartDocCreator {

  private final WebApiReceiveDocCreator webApiReceiveDocCreator;

  public WebApiReceiveMultipartDocCreator(WebApiReceiveDocCreator webApiReceiveDocCreator) {
    this.webApiReceiveDocCreator = webApiReceiveDocCreator;
  }

  /**
   * Each part is named by its file name and content type, as a single document is named by the
   * document-name and Content-Type headers. Returns the new documents' ids in part order. A body
   * that cannot be parsed is thrown unchecked with a MultipartProcessingException cause.
   */
  public List<Long> uploadMultipartRequest(HttpServletRequest request, Long folderId) {
    ServletFileUpload upload = new ServletFileUpload();
    // Part headers are read as ISO-8859-1, as request headers are, so the filename resolver's
    // reinterpretation as UTF-8 recovers non-Latin file names.
    upload.setHeaderEncoding(StandardCharsets.ISO_8859_1.name());
    TypeService typeService = ServiceLocator.getTypeService(ServiceContextFactory.getCurrentServiceContext());
    List<Long> documentIds = new ArrayList<>();
    try {
      FileItemIterator parts = upload.getItemIterator(request);
      // A multipart body holds at least one part; a body in which none is found is not one.
      if (!parts.hasNext()) {
        throw new IllegalArgumentException(new MultipartProcessingException("The request holds no multipart part", null));
      }
      while (parts.hasNext()) {
        FileItemStream part = parts.next();
        if (part.isFormField()) {
          continue;
        }
        WebApiRequest partRequest = new WebApiRequest(typeService);
        partRequest.setHeaders(Lists.newArrayList(header(typeService, WebApiRequestConverter.DOCUMENT_HEADER, part.getName()),
            header(typeService, "Content-Type", part.getContentType())));
        try (InputStream stream = part.openStream()) {
          documentIds.add(webApiReceiveDocCreator.saveDocument(stream, partRequest, folderId));
        } catch (IllegalStateException e) {
          // A part that is cut short is found only while its document is written.
          if (e.getCause() instanceof MalformedStreamException) {
            throw (MalformedStreamException) e.getCause();
          }
          throw e;
        }
      }
    } catch (FileUploadException | IOException e) {
      throw new IllegalArgumentException(new MultipartProcessingException("The request is not a valid multipart request", e));
    }
    return documentIds;
  }

  private static HttpHeader header(TypeService typeService, String name, String value) {
    HttpHeader header = new HttpHeader(typeService);
    header.setName(name);
    header.setValue(value);
    return header;
  }
}
