/*
 * Handles each HTTP request to a web API endpoint: it takes the alias from the first path segment,
 * answers OPTIONS straight from the methods allowed for that alias, and otherwise looks up the
 * endpoint by alias and method, evaluates it, and copies the result's status, headers and body
 * onto the servlet response. A missing endpoint or a privilege failure becomes a plain-text 404,
 * and any other failure a 500. After each request, timing, status and body size go to the
 * aggregated web API data collector, except for requests under the internal servlet path.
 * Collaborators come from the Spring context in init or through the test constructor.
 */
package com.torneno.webapi;

import com.torneno.common.monitoring.AggregatedDataCollectorProvider;
import com.torneno.common.monitoring.AggregatedDataCollectorType;
import com.torneno.common.monitoring.DesignErrorLogger;
import com.torneno.common.monitoring.WebApiLoggingData;
import com.torneno.core.evaluationstatus.ESMemorySnapshot;
import com.torneno.core.expr.exceptions.ExpressionRuntimeException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.exceptions.UncheckedScriptException;
import com.torneno.core.expr.portable.cdt.HttpMethod;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.ix.analysis.index.IaType;
import com.torneno.ix.analysis.index.TypedUuid;
import com.torneno.plugins.AppianUserManager;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.AppianStorageException;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.tracing.TracingHelper;
import com.torneno.tracing.allow.AllowedStringTags;
import com.torneno.type.cdt.HttpHeader;
import com.torneno.type.cdt.WebApiResponse;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Stopwatch;
import com.google.common.base.Strings;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.entity.ContentType;
import org.apache.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The entry point for Web API requests, it validates inputs, invokes the appropriate SAIL expression and returns the
 * response back to the caller.
 */
@SuppressFBWarnings("SE_BAD_FIELD")
public class WebApiServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = Logger.getLogger(WebApiServlet.class);

    /**
     * Servlet paths starting with this prefix mark a system API request: its endpoint is looked up
     * as admin and its execution is not sent to the perf log.
     */
    public final static String INTERNAL_SERVLET_PATH= "/internal/webapi";
    public final static String HTTP_ALLOW_HEADER = "Allow";
    /**
     * These collaborators are set only by init or by the test constructor, and service uses them
     * without null checks, so one of the two must run before any request.
     */
    private WebApiService webApiService;
    private AppianUserManager appianUserManager;
    private WebApiEvaluator webApiEvaluator;
    private DesignErrorLogger designErrorLogger;
    /**
     * A regex pattern enabling us to extract the expression alias provided as the first argument within the path info section of the
     * request URL of the servlet.
     */
    private static final Pattern PATH_PATTERN = Pattern.compile("^/([^/]+)");
    private WebApiResponseBodyWriter webApiResponseBodyWriter;

    /**
     * Values for the authentication-method tracing tag: the first when an API key header is
     * present, the second when neither that header nor Authorization is present.
     */
    private static final String APPIAN_API_KEY_TAG = "API Key";
    private static final String NO_AUTHENTICATION_HEADER = "None";

    /**
     * Container constructor; every collaborator stays null until init runs.
     */
    public WebApiServlet() {
    }

    @VisibleForTesting
    public WebApiServlet(final WebApiService webApiEndpointService, final AppianUserManager appianUserManager, final WebApiEvaluator webApiEvaluator, final DesignErrorLogger designErrorLogger, final WebApiResponseBodyWriter webApiResponseBodyWriter) {
        webApiService = webApiEndpointService;
        this.appianUserManager = appianUserManager;
        this.webApiEvaluator = webApiEvaluator;
        this.designErrorLogger = designErrorLogger;
        this.webApiResponseBodyWriter = webApiResponseBodyWriter;
    }

    @Override
    public void init() throws ServletException {
        // getRequiredWebApplicationContext throws IllegalStateException when no root Spring
        // context is registered, so init fails instead of leaving the fields null.
        WebApplicationContext context = WebApplicationContextUtils
                .getRequiredWebApplicationContext(getServletContext());
        webApiService = context.getBean(WebApiService.class);
        webApiEvaluator = context.getBean(WebApiEvaluator.class);
        appianUserManager = context.getBean(AppianUserManager.class);
        designErrorLogger = context.getBean(DesignErrorLogger.class);
        webApiResponseBodyWriter = context.getBean(WebApiResponseBodyWriter.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void service(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        // Computed before the OPTIONS branch because both paths and the perf log need it; it is
        // the empty string when the path info has no first segment.
        String alias = getAliasFromRequest(request);
        // Started before the lookup, so the logged time covers lookup, evaluation and body
        // writing.
        Stopwatch executionTimer = Stopwatch.createStarted();
        String username = appianUserManager.getRemoteUsername();
        String httpMethod = request.getMethod();
        // Stays 0 for OPTIONS, HEAD and every error response, because only the body writer's count
        // for a successful evaluation is stored here.
        long responseBodyLength = 0L;
        Optional<WebApi> retrievedWebApi = Optional.empty();
        // do OPTIONS request processing as a special case
        if (HttpMethod.fromValue(httpMethod).equals(HttpMethod.OPTIONS)) {
            // OPTIONS never resolves a single endpoint, so it is logged with a null uuid and a
            // body size of 0.
            serviceOptions(response, alias);
            executionTimer.stop();
            logExecution(retrievedWebApi.orElse(null), response, executionTimer, alias, username, 0, httpMethod, isSystemApi(request), request.getHeader(WebApiAppianHeader.PORTAL_NAME.getHeaderName()));
            return;
        }
        try {
            // The lookup runs inside a tracing span named GetWebApi; an empty Optional means no
            // endpoint matches this alias and method.
            retrievedWebApi = TracingHelper.traceDangerous(
                "GetWebApi",
                () -> getWebApiForRequest(request, alias)
            );
            if (!retrievedWebApi.isPresent()) {
                writeErrorResponse(response, HttpStatus.NOT_FOUND);
            } else {
                TracingHelper.setTag(AllowedStringTags.webApiUuid, retrievedWebApi.get().getUuid());
                // Generate response
                responseBodyLength = writeResponse(request, response, retrievedWebApi.get(), username);
            }
        } catch (final InsufficientPrivilegesException e) {
            // A privilege failure gets the same 404 as a missing endpoint, so a caller cannot tell
            // a forbidden endpoint from an absent one.
            writeErrorResponse(response, HttpStatus.NOT_FOUND);
            // This return, like the one in the next catch, still runs the finally block, so the
            // failed request is logged with the status just set.
            return;
        } catch (final Exception e) {
            // Platform and script errors are expected outcomes of evaluating designer expressions
            // and are logged at debug; any other exception is logged at error. Both give a 500.
            if (e instanceof AppianRuntimeException
                || e instanceof ScriptException
                || e instanceof UncheckedScriptException
                ) {
                LOG.debug("Error processing request to Web Api Endpoint " + alias, e);
            } else {
                LOG.error("Error processing request to Web Api Endpoint " + alias, e);
            }
            writeErrorResponse(response, HttpStatus.INTERNAL_SERVER_ERROR);
            return;
        } finally {
            // log to PerfLog before finishing, even if there was an error
            executionTimer.stop();
            // The status logged is whatever the response holds at this point, and the uuid is null
            // when the lookup failed or found nothing.
            logExecution(retrievedWebApi.orElse(null), response, executionTimer, alias, username, responseBodyLength, httpMethod, isSystemApi(request), request.getHeader(WebApiAppianHeader.PORTAL_NAME.getHeaderName()));
        }
    }

    /**
     * Joins the allowed methods for the alias into the Allow header, for example [GET, POST] gives
     * "GET, POST"; an empty list gives a 404 with no Allow header.
     */
    private void serviceOptions(final HttpServletResponse response, final String alias) throws IOException {
        List<String> options = webApiService.getOptionsForAlias(alias);
        if (options.isEmpty()) {
            writeErrorResponse(response, HttpStatus.NOT_FOUND);
        } else {
            response.setStatus(HttpStatus.OK.value());
            response.setHeader(HTTP_ALLOW_HEADER, String.join(", ", options));
        }
    }

    /**
     * The pattern needs a leading slash and at least one non-slash character, so "/orders/123"
     * gives "orders", while a null path info, "/" or "//x" gives "".
     */
    private String getAliasFromRequest(final HttpServletRequest request) {
        Matcher matcher = PATH_PATTERN.matcher(Strings.nullToEmpty(request.getPathInfo()));
        if (!matcher.find()) {
            return "";
        }
        return Strings.nullToEmpty(matcher.group(1));
    }

    /**
     * A null servlet path is treated as empty, which never matches the prefix, so such a request
     * is handled as a regular one.
     */
    private boolean isSystemApi(final HttpServletRequest request) {
        return Strings.nullToEmpty(request.getServletPath()).startsWith(INTERNAL_SERVLET_PATH);
    }

    private Optional<WebApi> getWebApiForRequest(final HttpServletRequest request, final String alias)
            throws InsufficientPrivilegesException {
        HttpMethod requestMethod = HttpMethod.fromValue(request.getMethod());
        // When receiving a HEAD, fetch the same endpoint as the GET
        HttpMethod finalMethod = HttpMethod.HEAD.equals(requestMethod) ? HttpMethod.GET : requestMethod;
        WebApi webApi;
        if (isSystemApi(request)) {
            // System endpoints are fetched in an admin security context, so the caller's own
            // privileges do not limit this lookup.
            webApi = SpringSecurityContextHelper.runAsAdmin(
                    () ->  webApiService.getSystemApiByAliasAndMethod(alias, finalMethod)
            );
        } else {
            // Regular lookup in the caller's context; an InsufficientPrivilegesException thrown
            // here is turned into a 404 by service.
            webApi = webApiService.getByAliasAndMethod(alias, finalMethod);
        }

        // The tag is set only when the lookup finished without throwing.
        TracingHelper.setTag(AllowedStringTags.authenticationMethod, getRequestAuthenticationMethod(request));
        // A null from either lookup becomes an empty Optional, which service answers with a 404.
        return Optional.ofNullable(webApi);
    }

    /**
     * The API key header wins over Authorization, and a header that is present but empty counts as
     * absent.
     */
    private String getRequestAuthenticationMethod(final HttpServletRequest request) {
        String apiKeyHeader = Optional.ofNullable(request.getHeader("Appian-API-Key")).orElse("");
        if (!apiKeyHeader.isEmpty()) {
            return APPIAN_API_KEY_TAG;
        }
        String authorizationHeader = Optional.ofNullable(request.getHeader("Authorization")).orElse("");
        if (!authorizationHeader.isEmpty()) {
            return extractSchemeFromAuthorizationHeader(authorizationHeader);
        }
        return NO_AUTHENTICATION_HEADER;
    }

    /**
     * Authorization header is of the form <scheme> <credentials>, for example Authorization: Basic [base64 credentials], so to 
     * extract authentication scheme, split the header to find the value before whitespace
     * 
     * @param authorizationHeader
     *        the value of the Authorization header
     * @return the authentication scheme for the authorization header, given
     *          Eg. Basic, Digest, Bearer
     */
    private String extractSchemeFromAuthorizationHeader(final String authorizationHeader) {
        // For example "Bearer abc" gives "Bearer"; a value with no space gives the whole value,
        // and one starting with a space gives "".
        return authorizationHeader.split(" ")[0];
    }

    /**
     * Returns the number of body bytes reported by the body writer. A HEAD request gets the status
     * and headers of the GET evaluation but no body, and returns 0.
     */
    private long writeResponse(final HttpServletRequest request, final HttpServletResponse response,
            final WebApi retrievedWebApi, final String username) throws ScriptException, IOException,
            InvalidVersionException, PrivilegeException, InvalidContentException, AppianStorageException {
        // Evaluation has to come first because the status and headers written next come from its
        // result.
        WebApiResponse result = evaluateExpression(username, retrievedWebApi, request);

        // Set response HTTP status code and response headers
        writeResponseStatusAndHeaders(result, response);

        // If method was HEAD, just return, otherwise write the response body
        boolean isHeadRequest = HttpMethod.HEAD.equals(HttpMethod.fromValue(request.getMethod()));
        if (!isHeadRequest) {
            return webApiResponseBodyWriter.write(response, result);
        }
        return 0L;
    }

    private void writeResponseStatusAndHeaders(WebApiResponse result, HttpServletResponse response) {
        // Default response status is 200
        response.setStatus(MoreObjects.firstNonNull(result.getStatusCode(), HttpStatus.OK.value()));
        // Copy the result's headers onto the response
        for (HttpHeader header : result.getHeaders()) {
            // setHeader replaces any earlier value, so if a name is repeated in the result, only
            // its last value is sent.
            response.setHeader(header.getName(), header.getValue());
        }
    }

    /**
     * Sets the status and a text/plain content type before the writer fills the body. Callers
     * ignore the returned count, so error bodies never add to the logged response size.
     */
    private Integer writeErrorResponse(final HttpServletResponse response, final HttpStatus status) throws IOException {
        response.setStatus(status.value());
        response.setContentType(ContentType.TEXT_PLAIN.getMimeType());
        return webApiResponseBodyWriter.writeErrorBody(response, status);
    }

    /**
     * Evaluates the expression and prepares a response.
     *
     * @param username
     *        security context within which to evaluate the request
     * @param webApi
     *        the endpoint for which we service requests
     * @param request
     *        the HTTP request containing both the GET and POST params
     * @return generated response
     * @throws ScriptException
     *         if there's an error thrown by SAIL while evaluating the expression
     */
    @VisibleForTesting
    public WebApiResponse evaluateExpression(final String username, final WebApi webApi,
            final HttpServletRequest request) throws ScriptException, IOException {
        try {
            // A null system flag is treated as false.
            boolean isSystem = webApi.getSystem() == null ? false : webApi.getSystem();
            WebApiResponseResults results = webApiEvaluator.evalToWebApiResponseWithUsername(
                    username,
                    request,
                    webApi,
                    isSystem);
            // The evaluator can report an error and still return a response; the error is logged
            // as a design error and the response is still returned.
            if (results.getError() != null) {
                logDesignError(username, webApi, results.getError());
            }
            return results.getWebApiResponse();
        } catch (AppianRuntimeException | ScriptException e) {
            // Thrown platform and script errors are logged as design errors against this endpoint,
            // then rethrown so that service answers with a 500.
            logDesignError(username, webApi, e);
            throw e;
        }
    }

    /**
     * A memory snapshot is attached only for ExpressionRuntimeException. The object label is "name
     * (alias)", for example "Orders (orders)".
     */
    private void logDesignError(String username, WebApi webApi, Exception error) {
        ESMemorySnapshot memorySnapshot = null;
        if (error instanceof ExpressionRuntimeException) {
            memorySnapshot = ((ExpressionRuntimeException) error).getEvaluationStatusSnapshot();
        }
        designErrorLogger.log(
                username,
                webApi.getName() + " (" + webApi.getUrlAlias() + ")",
                DesignErrorLogger.ObjectType.WEB_API,
                new TypedUuid(IaType.WEB_API, webApi.getUuid()),
                memorySnapshot,
                error,
                null,
                null);
    }

    private void logExecution(final WebApi retrievedWebApi, final HttpServletResponse response, final Stopwatch executionTimer, final String alias, final String username, final long responseBodyLength, final String httpMethod, final boolean isSystemWebAPICall, final String portalName) {
        if (isSystemWebAPICall) { // Skip perflog for System WebAPIs
            LOG.debug("Skipping Perflog for System WebAPI");
            return;
        }
        // Stays null when the lookup found nothing or threw, so the record then carries only the
        // alias.
        String uuid = null;
        if (retrievedWebApi != null) {
            uuid = retrievedWebApi.getUuid();
        }
        // perflog
        final WebApiLoggingData loggingData = WebApiLoggingData.builder()
                .uuid(uuid)
                .urlAlias(alias)
                .statusCode(response.getStatus())
                .responseSizeInBytes(responseBodyLength)
                .executionTimeInMs(executionTimer.elapsed(TimeUnit.MILLISECONDS))
                .username(username)
                .httpMethod(httpMethod)
                .portalName(portalName)
                .build();

        // The record goes to the collector registered for the web API type, with the status read
        // from the response at logging time.
        AggregatedDataCollectorProvider
                .getAggregatedDataCollector(AggregatedDataCollectorType.WEB_API)
                .recordData(loggingData);
    }
}
