/*
 * Adapts Logbook's HttpLogWriter to an slf4j logger by writing each already formatted request and
 * response string at INFO level; the correlation arguments are not used.
 */
package com.torneno.webapi.logging;

import java.io.IOException;

import org.slf4j.Logger;
import org.zalando.logbook.Correlation;
import org.zalando.logbook.HttpLogWriter;
import org.zalando.logbook.Precorrelation;

public final class WebApiHttpLogWriter implements HttpLogWriter {
    private final Logger logger;

    public WebApiHttpLogWriter(final Logger logger) {
        this.logger = logger;
    }

    @Override
    public void write(final Precorrelation precorrelation, final String request) throws IOException {
        logger.info(request);
    }

    @Override
    public void write(final Correlation correlation, final String response) throws IOException {
        logger.info(response);
    }
}
