package com.torneno.webapi.logging;

import com.torneno.common.logging.CsvHeaderLayout;
import com.torneno.common.logging.CsvLayout;
import com.torneno.core.expr.portable.string.Strings;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Logging utility for audit logging of certificate authentication failures in mTLS for Web API requests.
 * Outputs an audit log file containing timestamp, authentication failure detail, and normalized request path of each
 * authentication failure.
 */
public final class MtlsForWebApiCertificateAuthenticationFailuresAuditLog {

    public static final String MTLS_FOR_WEB_API_CERTIFICATE_AUTHENTICATION_FAILURE_LOG_NAME =
    "com.appian.audit.mtls_for_web_api_certificate_authentication_failures";

    /**
     * Written in place of a null or empty thumbprint, so that column is never blank.
     */
    public static final String NULL_OR_EMPTY_CERT_MESSAGE = "no certificate passed";

    public static final String TIMESTAMP = "Timestamp";
    public static final String CERTIFICATE_THUMBPRINT = "Certificate Thumbprint";
    public static final String REQUEST_PATH = "Request Path";

    /**
     * CSV format layout on {@link MtlsForWebApiCertificateAuthenticationFailuresAuditLog}.
     */
    public static class Layout extends CsvLayout {
        /**
         * Thumbprint then path is the order log() passes its values in; the timestamp column comes
         * first.
         */
        private static final List<String> COLUMN_NAMES =
            ImmutableList.of(TIMESTAMP, CERTIFICATE_THUMBPRINT, REQUEST_PATH);

        public Layout() {
            super(COLUMN_NAMES, CsvHeaderLayout.TimestampFormat.NUMERIC_TIMESTAMP);
        }
    }

    /**
     * Obtained by the audit log name rather than the class, so appenders configured for that name
     * receive these rows.
     */
    private static final Logger LOG = Logger.getLogger(
        MTLS_FOR_WEB_API_CERTIFICATE_AUTHENTICATION_FAILURE_LOG_NAME);

    private MtlsForWebApiCertificateAuthenticationFailuresAuditLog() {}

    /**
     * normalizeSpace trims and collapses whitespace runs to single spaces; a null path stays null.
     */
    public static void log(String certificateThumbprint, String requestPath) {
        // Remove excessive whitespace
        requestPath = StringUtils.normalizeSpace(requestPath);
        if (Strings.isNullOrEmpty(certificateThumbprint)) {
            // Logged at error level with the value list as the message.
            LOG.error(Arrays.asList(NULL_OR_EMPTY_CERT_MESSAGE, requestPath));
        } else {
            LOG.error(Arrays.asList(certificateThumbprint, requestPath));
        }
    }
 }
