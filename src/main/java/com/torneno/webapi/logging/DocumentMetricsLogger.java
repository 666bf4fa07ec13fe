/*
 * Declares the metrics calls made while receiving documents; the string constants are source
 * labels for logName and logExtension, which the implementation appends to a metric key.
 */
package com.torneno.webapi.logging;

public interface DocumentMetricsLogger {
    String FROM_DOCUMENT_NAME_HEADER = "fromDocumentNameHeader";
    String FROM_TIKA = "fromTika";
    String DEFAULT_NAME = "default";
    String FROM_CONTENT_TYPE = "fromContentType";
    String NOT_FOUND = "notFound";

    void logSuccessReceiveDocs();
    void logFileSize(long byteCount);
    void logStreamTooLarge();
    void logName(String from);
    void logExtension(String from);
    void logFolderPermissionError();
    void logDuration(long fileUploadDuration);
}
