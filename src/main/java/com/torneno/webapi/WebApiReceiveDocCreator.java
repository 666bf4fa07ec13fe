/*
 * Stores a request body as a document in the given folder and records metrics about it. The file
 * name and type come from the filename resolver. The body is read through a byte counter while a
 * stopwatch times the write. Only a write that returns logs success, size and duration. Too-large
 * content and permission failures each log their own metric before being rethrown.
 */
package com.torneno.webapi;

import com.torneno.documentwriting.DocumentWriterSupplier;
import com.torneno.documentwriting.FileResolution;
import com.torneno.documentwriting.exceptions.ContentTooLargeException;
import com.torneno.documentwriting.exceptions.DocumentStorageException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.type.cdt.WebApiRequest;
import com.torneno.webapi.logging.DocumentMetricsLogger;
import com.google.common.base.Stopwatch;
import com.google.common.io.CountingInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Stores a request body as a new document in a folder, named from the request's headers. A
 * failure of the host's writing is thrown unchecked with the host's exception as its cause, which
 * is what WebApiExceptionMapper looks at.
 */
public class WebApiReceiveDocCreator {

  private final DocumentWriterSupplier documentWriterSupplier;
  private final WebApiFilenameResolver webApiFilenameResolver;
  private final DocumentMetricsLogger documentMetricsLogger;

  public WebApiReceiveDocCreator(DocumentWriterSupplier documentWriterSupplier, WebApiFilenameResolver webApiFilenameResolver,
      DocumentMetricsLogger documentMetricsLogger) {
    this.documentWriterSupplier = documentWriterSupplier;
    this.webApiFilenameResolver = webApiFilenameResolver;
    this.documentMetricsLogger = documentMetricsLogger;
  }

  /**
   * Returns the id of the new document.
   */
  public Long saveDocument(InputStream stream, WebApiRequest webApiRequest, Long folderId) {
    // The name is resolved from the headers before any body byte is read.
    FileResolution fileResolution = webApiFilenameResolver.resolve(webApiRequest);
    CountingInputStream countingStream = new CountingInputStream(stream);
    // The stopwatch starts after resolution, so the logged duration covers the write alone.
    Stopwatch stopwatch = Stopwatch.createStarted();
    try {
      Long documentId = documentWriterSupplier.write(countingStream, fileResolution, folderId);
      documentMetricsLogger.logSuccessReceiveDocs();
      // The count is the number of bytes the writer pulled through the counting stream, for
      // example 2048 for a 2 KB body read to its end.
      documentMetricsLogger.logFileSize(countingStream.getCount());
      documentMetricsLogger.logDuration(stopwatch.elapsed(TimeUnit.MILLISECONDS));
      return documentId;
    } catch (ContentTooLargeException e) {
      documentMetricsLogger.logStreamTooLarge();
      throw new IllegalStateException("The request body is too large to be stored as a document", e);
    } catch (DocumentStorageException e) {
      // A storage failure counts as a folder permission error only when its direct cause is a
      // privilege failure. Any other storage failure logs no metric but is still thrown.
      if (e.getCause() instanceof PrivilegeException) {
        documentMetricsLogger.logFolderPermissionError();
      }
      throw new IllegalStateException("The request body could not be stored in folder " + folderId, e);
    } catch (IOException e) {
      throw new IllegalStateException("The request body could not be read", e);
    }
  }
}
