/*
 * Records document-upload metrics by passing fixed or formatted keys to the static
 * ProductMetricsAggregatedDataCollector, some as plain counts and some with a numeric value.
 */
package com.torneno.webapi.logging;

import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;

public class DocumentMetricsLoggerImpl implements DocumentMetricsLogger {
    /**
     * Declared as a double so the division in logFileSize is floating point rather than integer
     * division.
     */
    private static final double ONE_MB = 1024 * 1024;

    @Override
    public void logSuccessReceiveDocs(){
        ProductMetricsAggregatedDataCollector.recordData("webApi.execution.receiveDocument");
    }

    @Override
    public void logFileSize(final long byteCount) {
        // Converts bytes to megabytes, and intValue then truncates toward zero: 1,572,864 bytes
        // gives 1.5 and is recorded as 1, and any file under one megabyte is recorded as 0.
        Double mbSize = byteCount / ONE_MB;
        ProductMetricsAggregatedDataCollector
            .recordData("webApi.execution.receiveDocument.fileSizeInMb", mbSize.intValue());
    }

    @Override
    public void logStreamTooLarge() {
        ProductMetricsAggregatedDataCollector.recordData("webApi.execution.receiveDocument.sizeLimitExceeded");
    }

    @Override
    public void logName(String from) {
        // The label becomes the last key segment; fromTika yields
        // webApi.execution.name.receiveDocument.fromTika, and a null label is formatted as the
        // text "null".
        ProductMetricsAggregatedDataCollector.recordData(
            String.format("webApi.execution.name.receiveDocument.%s", from)
        );
    }

    @Override
    public void logExtension(String from) {
        ProductMetricsAggregatedDataCollector.recordData(
            String.format("webApi.execution.extension.receiveDocument.%s", from)
        );
    }

    @Override
    public void logFolderPermissionError() {
        ProductMetricsAggregatedDataCollector.recordData("webApi.execution.receiveDocument.folderPermissionError");
    }

    public void logDuration(long fileUploadDuration) {
        ProductMetricsAggregatedDataCollector.recordData(
            "webApi.execution.receiveDocument.uploadTimeMs", fileUploadDuration
        );
    }
}
