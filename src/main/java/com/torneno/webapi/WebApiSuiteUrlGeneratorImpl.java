/*
 * Gives the base URL for web API calls: the configured suite base URI, or, when the mTLS
 * configuration asks for the alternate HTTPS port, the same URI with its port replaced by the mTLS
 * port.
 */
package com.torneno.webapi;

import com.torneno.core.expr.portable.environment.SettingsProvider;
import com.torneno.webapi.mtls.MtlsForWebApiCommons;
import com.torneno.webapi.mtls.MtlsForWebApiConfiguration;
import com.torneno.webapi.mtls.WebApiSuiteUrlGenerator;

import java.net.URISyntaxException;

import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebApiSuiteUrlGeneratorImpl implements WebApiSuiteUrlGenerator {

    private final SettingsProvider settingsProvider;
    private final MtlsForWebApiConfiguration mtlsForWebApiConfiguration;
    private static final Logger LOG = LoggerFactory.getLogger(WebApiSuiteUrlGeneratorImpl.class);

    public WebApiSuiteUrlGeneratorImpl(SettingsProvider settingsProvider, MtlsForWebApiConfiguration mtlsForWebApiConfiguration) {
        this.settingsProvider = settingsProvider;
        this.mtlsForWebApiConfiguration = mtlsForWebApiConfiguration;
    }

    @Override
    public String getWebApiSuiteUrl() {
        // URIBuilder changes only the port, so the scheme, host and path of the base URI are kept.
        if (mtlsForWebApiConfiguration.shouldUseAlternateHttpsPort()) {
            try {
                return new URIBuilder(settingsProvider.getSuiteBaseUri()).setPort(MtlsForWebApiCommons.MTLS_PORT).build().toString();
            } catch (URISyntaxException e) {
                // A malformed base URI is logged and rethrown as an unchecked
                // IllegalArgumentException.
                LOG.error("Unexpected error: Bad Web API URI", e);
                throw new IllegalArgumentException("Bad Web API URI", e);
            }
        }
        return settingsProvider.getSuiteBaseUri();
    }
}
