/*
 * Servlet filter that decides for each request whether it goes through a Logbook filter or
 * straight down the chain. init takes its collaborators from ApplicationContextHolder and builds
 * the Logbook pipeline: header masking, OAuth body filtering and truncation, access-token query
 * masking, indented JSON formatting, and finally WebApiHttpLogWriter writing to a dedicated
 * logger. doFilter checks the feature toggle, the admin logging type and the matched Web API's own
 * flag, in that order, and records a product metric for every request it logs.
 */
package com.torneno.webapi.logging;

import com.torneno.common.config.ApplicationContextHolder;
import com.torneno.core.expr.portable.cdt.HttpMethod;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.features.FeatureToggleClient;
import com.torneno.integration.logging.HttpRequestResponseLoggingType;
import com.torneno.suite.cfg.WebApiLoggingConfigurationData;
import com.torneno.webapi.WebApi;
import com.torneno.webapi.WebApiService;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zalando.logbook.BodyFilter;
import org.zalando.logbook.BodyFilters;
import org.zalando.logbook.DefaultSink;
import org.zalando.logbook.HeaderFilter;
import org.zalando.logbook.HeaderFilters;
import org.zalando.logbook.HttpLogWriter;
import org.zalando.logbook.Logbook;
import org.zalando.logbook.QueryFilters;
import org.zalando.logbook.json.JsonHttpLogFormatter;
import org.zalando.logbook.servlet.LogbookFilter;

/**
 * This Filter is responsible for Logging the inbound HTTP Requests and Responses in the Web API. A request is logged
 * only if the feature toggle is enabled, the logging type from {@link WebApiLoggingConfigurationData} is not NONE,
 * and logging is enabled on the Web API matching the request's alias and method.
 */
public class WebApiLogbookFilter implements Filter {

    /**
     * Name of the slf4j logger that receives all formatted request and response output, so its
     * level and appenders are configured separately from this class's LOG.
     */
    public static final String ALL_REQUEST_RESPONSE_LOGGER_NAME = "com.torneno.webapi.logging.requestresponse.all";
    public static final String WEB_API_REQ_RES_FEATURE_TOGGLE_KEY = "ae.data-integrations.webapi-request-response-logging";
    public static final String AUTH_REPLACEMENT = "XXX";
    /**
     * Captures the first path segment after a leading slash, so /orders/42 gives orders; a path
     * that does not start with a slash, or whose first segment is empty such as //x, does not
     * match.
     */
    private static final Pattern PATH_PATTERN = Pattern.compile("^/([^/]+)");
    /**
     * Bodies longer than this many characters are truncated by the Logbook body filter before they
     * are logged.
     */
    public static final int MAX_BODY_SIZE_IN_CHARS = 100000;
    private static final Logger LOG = LoggerFactory.getLogger(WebApiLogbookFilter.class);
    private FeatureToggleClient featureToggleClient;
    private WebApiLoggingConfigurationData webApiLoggingConfigData;
    private Filter logbookFilter;
    private WebApiService webApiService;
    /**
     * Only set through its setter: one filter serves every request, so each request keeps its own
     * lookup in a local variable.
     */
    private WebApi retrievedWebApi;
    private WebApiProductMetricsLogger webApiProductMetricsLogger;

    /**
     * Created when the filter is constructed so that init can wire it into the sink; replacing it
     * through its setter only takes effect if done before init runs.
     */
    private HttpLogWriter webApiHttpLogWriter =
        new WebApiHttpLogWriter(LoggerFactory.getLogger(ALL_REQUEST_RESPONSE_LOGGER_NAME));

    @Override
    public void init(final FilterConfig filterConfig) throws ServletException {
        // A JVM-wide system property, set before the LogbookFilter below is created; it affects
        // anything in the process that reads it, not just this filter.
        System.setProperty("logbook.servlet.form-request", "off");
        featureToggleClient = ApplicationContextHolder.getBean(FeatureToggleClient.class);
        webApiLoggingConfigData = ApplicationContextHolder.getBean(WebApiLoggingConfigurationData.class);
        // Logbook's default header filter is merged with maskHeaders so both apply; the merged
        // body filter first strips OAuth request credentials and then caps the length, and the
        // query filter masks the access token parameter.
        logbookFilter = new LogbookFilter(Logbook.builder()
                .headerFilter(HeaderFilter.merge(HeaderFilters.defaultValue(), maskHeaders()))
                .bodyFilter(
                    BodyFilter.merge(
                        BodyFilters.oauthRequest(),
                        BodyFilters.truncate(MAX_BODY_SIZE_IN_CHARS)
                    )
                )
                .queryFilter(QueryFilters.accessToken())
                .sink(new DefaultSink(
                    new JsonHttpLogFormatter(
                        new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT)
                    ),
                    webApiHttpLogWriter
                )).build());
        webApiService = ApplicationContextHolder.getBean(WebApiService.class);
        webApiProductMetricsLogger = new WebApiProductMetricsLogger();
    }

    @Override
    public void doFilter(
        final ServletRequest servletRequest,
        final ServletResponse servletResponse,
        final FilterChain filterChain
    ) throws IOException, ServletException {
        // Every request is checked afresh; when logging applies, the metric is recorded before the
        // request runs, and the Logbook filter invokes filterChain itself, so the chain is not
        // called again here.
        if (isWebApiReqRespLoggingEnabled(servletRequest)) {
            LOG.debug("WebAPI Request Response Logging is ACTIVE");
            webApiProductMetricsLogger.logWebApiExecutionEvent(
                WebApiProductMetricsLogger.WEB_API_REQUEST_RESPONSE_LOGGING_SUFFIX);
            logbookFilter.doFilter(servletRequest, servletResponse, filterChain);
        }
        else {
            LOG.debug("WebAPI Request Response Logging is INACTIVE");
            filterChain.doFilter(servletRequest, servletResponse);
        }
    }

    /**
     * Any failed check returns false; a lookup denied for lack of privileges is turned into a
     * ServletException instead.
     */
    private boolean isWebApiReqRespLoggingEnabled(final ServletRequest servletRequest) throws ServletException {
        if (!featureToggleClient.isFeatureEnabled(WEB_API_REQ_RES_FEATURE_TOGGLE_KEY)) {
            LOG.debug(
                "Skipping HTTP Request / Response Logging since feature toggle {} is disabled.",
                WEB_API_REQ_RES_FEATURE_TOGGLE_KEY
            );
            return false;
        }
        if (webApiLoggingConfigData.getWebApiLoggingType() == HttpRequestResponseLoggingType.NONE) {
            LOG.debug(
                "Skipping HTTP Request / Response Logging since admin toggle is {}.",
                webApiLoggingConfigData.getWebApiLoggingType()
            );
            return false;
        }
        // For example, path info /orders/42 with method POST looks up alias orders with POST; when
        // no alias is found, "" is passed on to the lookup.
        String alias = getAliasFromRequest(servletRequest);
        try {
            LOG.debug("Trying to Retrieve WebAPI with the alias: {}", alias);
            final WebApi retrievedWebApi = getWebApiForRequest(servletRequest, alias);
            if (retrievedWebApi == null) {
                LOG.debug("No WebApi was found for the alias: {}", alias);
                return false;
            }
            // Boolean.TRUE.equals treats a null logging flag as disabled instead of failing on
            // unboxing.
            if (Boolean.TRUE.equals(retrievedWebApi.getLoggingEnabled())) {
                LOG.debug("HTTP Request / Response Logging (Per Web API Level) is enabled for the alias: {}", alias);
                return true;
            }
            LOG.debug("HTTP Request / Response Logging (Per Web API Level) is disabled for the alias: {}", alias);
            return false;
        }
        catch (InsufficientPrivilegesException e) {
            // A privilege failure aborts the request with a ServletException that names the alias,
            // rather than just skipping logging.
            throw new ServletException(
                String.format("Insufficient privileges while trying to fetch WebAPI for the alias: %s", alias),
                e
            );
        }
    }

    private String getAliasFromRequest(final ServletRequest request) {
        // Matches against the path info, the part after the servlet path, so the alias is the
        // first segment below this servlet's mapping.
        final Matcher matcher = PATH_PATTERN.matcher(((HttpServletRequest) request).getPathInfo());
        if (matcher.find()) {
            return Strings.nullToEmpty(matcher.group(1));
        }
        return "";
    }

    /**
     * The values of these headers, in requests or responses, are logged as XXX; the method is
     * public and static so it can be used without an instance.
     */
    public static HeaderFilter maskHeaders() {
        final List<String> headersToReplace = Arrays.asList(
            "Appian-Api-Key",
            "X-Amz-Security-Token",
            "Cookie",
            "Set-Cookie"
        );
        return HeaderFilters.replaceHeaders(headersToReplace, AUTH_REPLACEMENT);
    }

    private WebApi getWebApiForRequest(final ServletRequest request, final String alias)
        throws InsufficientPrivilegesException {
        final HttpMethod requestMethod = HttpMethod.fromValue(((HttpServletRequest) request).getMethod());
        // A HEAD request is looked up as GET, so it follows the logging flag of the Web API
        // defined for GET on that alias.
        final HttpMethod finalMethod = HttpMethod.HEAD.equals(requestMethod) ? HttpMethod.GET : requestMethod;
        return webApiService.getByAliasAndMethod(alias, finalMethod);
    }

    /*
     * Mutators
     * */

    public void setWebApiLoggingConfigurationData(final WebApiLoggingConfigurationData webApiLoggingConfigData) {
        this.webApiLoggingConfigData = webApiLoggingConfigData;
    }

    public void setFeatureToggleClient(final FeatureToggleClient featureToggleClient) {
        this.featureToggleClient = featureToggleClient;
    }

    /**
     * init overwrites every collaborator except the log writer, so setting one of them before init
     * has no lasting effect; to replace one, set it after init.
     */
    public void setLogbookFilter(final Filter logbookFilter) {
        this.logbookFilter = logbookFilter;
    }

    public void setWebApiService(final WebApiService webApiService) {
        this.webApiService = webApiService;
    }

    public void setRetrievedWebApi(final WebApi webApi) {
        this.retrievedWebApi = webApi;
    }

    public void setWebApiHttpLogWriter(final HttpLogWriter webApiHttpLogWriter) {
        this.webApiHttpLogWriter = webApiHttpLogWriter;
    }

    public void setWebApiProductMetricsLogger(final WebApiProductMetricsLogger webApiProductMetricsLogger) {
        this.webApiProductMetricsLogger = webApiProductMetricsLogger;
    }
}
