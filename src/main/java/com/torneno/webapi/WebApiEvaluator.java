/*
 * Evaluates a Web API expression for an incoming request and turns its result into a validated
 * WebApiResponse. Both public entry points build bindings through the binding factory and then
 * call eval. eval adds a locale binding, builds a top-level script context with a side-effect
 * recorder, registers the run with the evaluation status service, and converts the value. It stops
 * the registered evaluation whether the run succeeds or fails, and maps runtime failures to error
 * responses together with the recorded side effects. evaluateExpression activates reaction trees
 * only for write methods, and profile reuses it to return reevaluation metrics instead of a
 * response.
 */
package com.torneno.webapi;

import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.evaluationstatus.ESMemorySnapshot;
import com.torneno.core.evaluationstatus.EvaluationStatusService;
import com.torneno.core.evaluationstatus.SailEndpointData;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.AppianScriptEngine;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.SaveCompleted;
import com.torneno.core.expr.exceptions.ExpressionRuntimeException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.HttpMethod;
import com.torneno.core.expr.portable.cdt.WebApiResponseConstants;
import com.torneno.core.expr.portable.environment.EvaluationEnvironment;
import com.torneno.core.expr.reaction.ReactionActivationResult;
import com.torneno.core.expr.reaction.ReactionTree;
import com.torneno.core.monitoring.ReevaluationMetrics;
import com.torneno.sail.ExternalSideEffectRecorder;
import com.torneno.services.ServiceContext;
import com.torneno.services.ServiceContextFactory;
import com.torneno.suite.cfg.FeatureToggleConfiguration;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.tracing.CloseableSpan;
import com.torneno.tracing.SafeTracer;
import com.torneno.tracing.allow.AllowedStringTags;
import com.torneno.type.ExtendedTypeService;
import com.torneno.type.cdt.HttpHeader;
import com.torneno.type.cdt.WebApiDto;
import com.torneno.type.cdt.WebApiRequest;
import com.torneno.type.cdt.WebApiResponse;
import com.torneno.type.refs.DocumentRefImpl;
import com.torneno.util.ImmutableTimeZone;
import com.torneno.webapi.errorhandling.WebApiExceptionMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Stopwatch;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpStatus;

public class WebApiEvaluator
{
    // note: needs to remain immutable
    public final static Set<String> BLACKLISTED_WEBAPI_RESPONSE_HEADERS_IN_LOWERCASE = ImmutableSet.of("set-cookie");
    /**
     * Reactions are allowed only for these four methods, so a reaction tree returned by a GET or
     * HEAD call fails with WEBAPI_METHOD_DOES_NOT_SUPPORT_REACTIONS.
     */
    private static final Set<HttpMethod> HTTP_METHODS_THAT_SUPPORT_REACTIONS =
            ImmutableSet.<HttpMethod>builder().add(HttpMethod.POST).add(HttpMethod.PUT).add(HttpMethod.DELETE).add(HttpMethod.PATCH).build();

    /**
     * Prefix of the product metric key; evaluateExpression appends the method, giving for example
     * "webApi.execution.POST", or "webApi.execution.NULL" when no method is known.
     */
    private static final String EXEC_WEB_API_KEY = "webApi.execution";
    public static final String WEB_API_EVALUATOR_OPERATION_NAME = "webApiEvaluator";
    /**
     * Environment-domain binding that evaluateExpression sets to true before every evaluation.
     */
    private static final String IS_WEB_API = "isWebApi";

    @VisibleForTesting
    public static final String ACTORS_INVOKED = "actorsInvoked";
    @VisibleForTesting
    public static final String NUMBER_INVOKED = "numberInvoked";
    @VisibleForTesting
    public static final String ACTOR_UUID = "actorUuid";

    private static final String MS_TO_QUEUE_ACTORS = "timeToQueueActorsMs";
    /**
     * Static and therefore shared by every instance in the process; while true, every evaluation
     * runs inside a system rule whatever isSystem is passed.
     */
    private static boolean evalAsSystem = false;

    private final ExtendedTypeService extendedTypeService;
    private final WebApiAppianBindingFactory webApiAppianBindingFactory;
    private final WebApiExceptionMapper webApiExceptionMapper;
    private final SafeTracer safeTracer;
    private FeatureToggleConfiguration featureToggleConfiguration;
    private Stopwatch actorRequestTracker;

    @VisibleForTesting
    public static boolean setupForWebApiTests(boolean isWebApiTest) {
        // Returns the previous flag so a caller can restore it after changing it.
        boolean crtState = evalAsSystem;
        evalAsSystem = isWebApiTest;
        return crtState;
    }

    public WebApiEvaluator(
            ExtendedTypeService extendedTypeService, WebApiAppianBindingFactory webApiAppianBindingFactory,
            WebApiExceptionMapper webApiExceptionMapper, SafeTracer safeTracer,
            FeatureToggleConfiguration featureToggleConfiguration)
    {
        // Only the type service is null-checked here; the other collaborators are stored as given.
        this.extendedTypeService = Objects.requireNonNull(extendedTypeService);
        this.webApiAppianBindingFactory = webApiAppianBindingFactory;
        this.webApiExceptionMapper = webApiExceptionMapper;
        this.safeTracer = safeTracer;
        this.featureToggleConfiguration = featureToggleConfiguration;
        this.actorRequestTracker = null;
    }

    /**
     * Perform a checked eval of a Web API for a servlet request, running as the given user.
     *
     * @param username must be non-null
     */
    public WebApiResponseResults evalToWebApiResponseWithUsername(String username, @NotNull HttpServletRequest request, WebApi webApi, boolean isSystem)
            throws IOException, ScriptException {
        ServiceContext serviceContext = ServiceContextFactory.getServiceContext(username);
        // Web API evaluations always run in GMT, whatever time zone the user's context would
        // otherwise carry.
        serviceContext.setTimeZone(ImmutableTimeZone.GMT);
        ServiceContextFactory.populateServiceContextI18nSettings(serviceContext);

        try {
            WebApiAppianBindings bindings = webApiAppianBindingFactory.fromServletRequest(request, webApi);
            // HttpMethod.valueOf throws IllegalArgumentException for a method name the enum lacks;
            // that is a RuntimeException, so the catch below turns it into an error response.
            return eval(serviceContext, bindings, webApi.getExpression(), HttpMethod.valueOf(request.getMethod()), false, webApi.getUuid(), isSystem, request.getHeader(WebApiAppianHeader.PORTAL_NAME.getHeaderName()));
        }
        catch (RuntimeException e) {
            // Failures reaching here happen outside eval's own handling, for example while
            // building bindings, so there are no recorded side effects or memory snapshot to pass.
            return webApiExceptionMapper.mapException(e, new ArrayList<>(), null);
        }
    }

    /**
     * Perform a checked eval of a Web API for a complete Web API request in the given service context.
     */
    public WebApiResponseResults evalToWebApiResponseWithRequestContext(ServiceContext serviceContext, @NotNull WebApiRequest webApiRequest, @NotNull WebApiDto webApi, boolean forceRollback, boolean isSystem)
            throws ScriptException {
        try {
            WebApiAppianBindings bindings = webApiAppianBindingFactory.fromWebApiRequest(webApiRequest, webApi);
            // Unlike the servlet path, the method comes from the stored Web API definition, and
            // the portal name is looked up among the request's header list.
            return eval(serviceContext, bindings, webApi.getExpression(), webApi.getHttpMethod(), forceRollback, webApi.getUuid(), isSystem, getPortalsNameFromHeaders(webApiRequest.getHeaders()));
        }
        catch (RuntimeException e) {
            return webApiExceptionMapper.mapException(e, new ArrayList<>(), null);
        }
    }

    /**
     * Matches header names exactly and case-sensitively, returns the first match, and returns null
     * when no header carries the portal name.
     */
    public static String getPortalsNameFromHeaders(List<HttpHeader> headers){
        for (HttpHeader header : headers) {
            if (header.getName().equals(WebApiAppianHeader.PORTAL_NAME.getHeaderName())) {
                return header.getValue();
            }
        }
        return null;
    }

    /**
     * Perform a checked eval of the Web API expression.
     */
    @VisibleForTesting
    public WebApiResponseResults eval(ServiceContext serviceContext, WebApiAppianBindings bindings, String expression,
                           HttpMethod method, boolean forceRollback, String webApiUuid, boolean isSystem, String portalName) throws ScriptException
    {
        // Collects external side effects during evaluation; they are returned on success and on
        // failure alike.
        ExternalSideEffectRecorder recorder = new ExternalSideEffectRecorder();
        // put locale binding in the environment map

        addEnvBindings(serviceContext, bindings);
        // buildTop makes this a top-level context, and its top parent is what the status service
        // tracks below.
        AppianScriptContext scriptContext = AppianScriptContextBuilder.init().bindings(bindings).serviceContext(serviceContext)
                .addExternalSideEffectListener(recorder)
                .enableEPEx(featureToggleConfiguration.isEPExRuntimeEnabled())
                .buildTop();

        EvaluationStatusService evaluationStatusService = EvaluationEnvironment.getEvaluationStatusService();
        WebApiEndpointData webApiEndpointData = new WebApiEndpointData(webApiUuid, portalName);
        // The returned id must reach stopEvaluation in the finally block and getMemorySnapshot on
        // failure.
        String esId = evaluationStatusService.startEvaluation(scriptContext.getAppianTopParent(), webApiEndpointData);

        // The span may be null when there is no parent span; setTagsOnTheSpan tolerates that.
        try (CloseableSpan span = safeTracer.createCloseableSpanIfParent(WEB_API_EVALUATOR_OPERATION_NAME)) {
            Value value = evaluateExpression(scriptContext, method, expression, isSystem);
            // Conversion happens inside the try, so validation errors such as an empty or wrongly
            // typed response are also mapped to error responses.
            WebApiResponseResults webApiResponseResults =
                    new WebApiResponseResults(
                            convertToWebApiResponse(value), recorder.getExternalSideEffectList(),
                            null);
            // Tags are written only after a successful conversion; failures return before reaching
            // this call.
            setTagsOnTheSpan(method, webApiUuid, value, span, bindings.size(), portalName);
            return webApiResponseResults;
        }
        catch (RuntimeException e) {
            // The snapshot is taken here, before the finally block stops the evaluation.
            ESMemorySnapshot memorySnapshot = evaluationStatusService.getMemorySnapshot(esId);
            return webApiExceptionMapper.mapException(e,
                                recorder.getExternalSideEffectList(), memorySnapshot);

        }finally {
            // Runs on success and on failure, so the status service never keeps a finished
            // evaluation registered.
            evaluationStatusService.stopEvaluation(esId);
        }
    }

    private void addEnvBindings(ServiceContext serviceContext, WebApiAppianBindings bindings){
        // Stores the locale as a language tag such as "en-US" under the environment domain.
        final Id envId = new Id(Domain.ENVIRONMENT, "locale");
        bindings.set(envId, Type.STRING.valueOf(serviceContext.getLocale().toLanguageTag()));
    }

    private void setTagsOnTheSpan(HttpMethod method, String webApiUuid, Value value, CloseableSpan span, int bindingsCount, String portalName) {
        // skip unless span recorded
        if (span == null || span.isNoOp()) {
            return;
        }
        // set tags
        if(method !=  null) {
            safeTracer.setTag(AllowedStringTags.webApiMethod, method.toString());
        } else {
            safeTracer.setTag(AllowedStringTags.webApiMethod, "Null");
        }
        if (!Value.isNull(value)) {
            // The weight is that of the raw evaluated value, or of the reaction result when a
            // reaction tree was activated.
            safeTracer.setTag("memory weight", value.getMemoryWeight());
        }
        if(portalName != null) {
            safeTracer.setTag(AllowedStringTags.portalName, portalName);
        }
        safeTracer.setTag(AllowedStringTags.webApiUuid, webApiUuid);
        // Bindings count is the size after addEnvBindings added the locale entry.
        safeTracer.setTag("bindings count", bindingsCount);
    }

    private Value evaluateExpression(AppianScriptContext scriptContext, HttpMethod method, String expression, boolean isSystem) throws ScriptException
    {
        String metricKey;
        // Counts one execution per call, keyed by HTTP method.
        if(method != null) {
            metricKey = EXEC_WEB_API_KEY +"."+ method.toString();
            ProductMetricsAggregatedDataCollector.recordData(metricKey);
        } else {
            metricKey = EXEC_WEB_API_KEY + ".NULL";
            ProductMetricsAggregatedDataCollector.recordData(metricKey);
        }
        AppianScriptEngine appianScriptEngine = AppianScriptEngine.get();
        // Set on the context's bindings, so every evaluation in this context sees isWebApi as
        // true.
        scriptContext.getBindings().set(Domain.ENVIRONMENT, IS_WEB_API, Type.getBooleanValue(true));
        // Runs as a system rule when either the process-wide flag or the per-call isSystem
        // argument is set.
        Value value = appianScriptEngine.eval(expression,
                EvalPath.init().insideSystemRule(evalAsSystem || isSystem),
                scriptContext, true, false);

        Object object = value.getValue();

        // Ordinary values are returned as they are; only a ReactionTree needs activation.
        if(!(object instanceof ReactionTree)) {
            return value;
        }

        // A null method is not in the set, so a reaction tree with no method also fails here.
        if(!HTTP_METHODS_THAT_SUPPORT_REACTIONS.contains(method)) {
            throw new AppianRuntimeException(ErrorCode.WEBAPI_METHOD_DOES_NOT_SUPPORT_REACTIONS);
        }

        return evaluateReactionExpression((ReactionTree) object);
    }

    /**
     * Activates the reaction tree synchronously as part of the expression evaluation and returns its result.
     */
    private Value evaluateReactionExpression(ReactionTree reactionTree)
    {
        // Activation uses the tree's own lexical eval path for its save request and side-effect
        // listener.
        EvalPath evalPath = reactionTree.getLexicalEvalPath();

        try
        {
            ReactionActivationResult actRes = reactionTree.activate(
                evalPath.getCurrentSaveRequestNotNull(),
                evalPath.getLocalSideEffectListener(),
                evalPath.getSaveRequest());

            // The activation result value replaces the tree, so callers receive an ordinary value.
            return actRes.getValue();
        }
        catch (SaveCompleted | AppianRuntimeException e)
        {
            // rethrow unchanged
            throw e;
        }
        catch (Throwable t)
        {
            // Every other throwable, including checked exceptions and errors, is wrapped so
            // callers that catch RuntimeException can map it to an error response.
            throw new ExpressionRuntimeException(t);
        }
    }

    /**
     * Evaluates the Web API expression while collecting reevaluation metrics.
     * @return Dictionary with the collected profiling metrics
     * @throws ScriptException
     */
    public Value<ImmutableDictionary> profile(ServiceContext serviceContext, WebApiRequest webApiRequest,
            WebApiDto webApi)
            throws ScriptException {
        // Unlike eval, profile does not map exceptions, does not add the locale binding and does
        // not register with the status service; failures propagate to the caller.
        final WebApiAppianBindings bindings = webApiAppianBindingFactory.fromWebApiRequest(webApiRequest, webApi);
        ExternalSideEffectRecorder externalSideEffectRecorder = new ExternalSideEffectRecorder();
        AppianScriptContext context = AppianScriptContextBuilder.init().bindings(bindings)
            .serviceContext(serviceContext)
            .addExternalSideEffectListener(externalSideEffectRecorder)
            .enableEPEx(featureToggleConfiguration.isEPExRuntimeEnabled())
            .build();
        ReevaluationMetrics reevaluationMetrics = EvaluationEnvironment.getReevaluationMetrics();
        try {
            // A missing isSystem flag on the definition counts as false.
            boolean isSystem = (webApi.isSystem() == null) ? false : webApi.isSystem();
            // Start and end are paired through the finally block, and the snapshot below is read
            // before the end call.
            reevaluationMetrics.onReevaluationStart("webapi");
            // The evaluated value is discarded and never converted; only the metrics matter here.
            evaluateExpression(context, webApi.getHttpMethod(), webApi.getExpression(), isSystem);
            return reevaluationMetrics.getSnapshot().toValue();
        }
        finally {
            reevaluationMetrics.onReevaluationEnd("webapi");
        }
    }

    /**
     * @return <code>null</code> for each <code>null</code> header, and the names of the headers whose names match
     * the black-list provided by this class. Empty if headers is <code>null</code> or empty.
     */
    public static List<String> getInvalidResponseHeaderNames(List<HttpHeader> headers)
    {
        // A null entry in headers adds a null to the result, so one bad entry yields a non-empty
        // list.
        ArrayList<String> invalidHeaders = new ArrayList<>();

        if (headers != null && !headers.isEmpty()) {
            for (HttpHeader header : headers) {
                if (header == null) {
                    invalidHeaders.add(null);
                    continue;
                }
                // Matching is case-insensitive but the original spelling is reported, so
                // "Set-Cookie" is returned as "Set-Cookie".
                if (BLACKLISTED_WEBAPI_RESPONSE_HEADERS_IN_LOWERCASE.contains(header.getName().toLowerCase())) {
                    invalidHeaders.add(header.getName());
                }
            }
        }

        return invalidHeaders;
    }

    private WebApiResponse convertToWebApiResponse(Value value)
    {
        WebApiResponse response = new WebApiResponse(extendedTypeService);

        // A null value or an empty string both count as an empty response.
        if (Value.isNull(value) || value.getValue().equals(""))
        {
            throw new AppianRuntimeException(ErrorCode.WEBAPI_RETURNED_EMPTY_RESPONSE);
        }

        // Any value that is not of the WebApiResponse type is rejected, and the value itself is
        // passed along with the error.
        if (!value.getType().isType(Type.getType(WebApiResponseConstants.QNAME)))
        {
            throw new AppianRuntimeException(ErrorCode.WEBAPI_MUST_RETURN_WEB_API_RESPONSE, value.getValue());
        }

        com.torneno.core.data.Record recordResult = (com.torneno.core.data.Record) value.getValue();
        // A missing status code defaults to 200, so a response holding only a body becomes a 200
        // reply.
        int statusCode = recordResult.isNull("statusCode")? HttpStatus.OK.value() : (Integer) recordResult.get("statusCode");
        response.setStatusCode(statusCode);
        response.setBody((String) recordResult.get("body"));

        Integer documentId = (Integer) recordResult.get("document");
        // Both a null id and Integer.MIN_VALUE are treated as meaning no document.
        if (documentId == null || documentId == Integer.MIN_VALUE) {
            response.setDocument(null);
        } else {
            // The document reference is built from the id alone with an empty name.
            response.setDocument(new DocumentRefImpl(documentId.intValue(), ""));
        }

        // a response may not have both a non-empty body and a document
        if (!Strings.isNullOrEmpty(response.getBody()) && response.getDocument() != null)
        {
            throw new AppianRuntimeException(ErrorCode.WEBAPI_RESPONSE_WITH_DOCUMENT_AND_BODY);
        }

        // Header validation runs after body and document checks, so a response that breaks both
        // rules reports the body and document conflict.
        List<HttpHeader> headerList = convertValidHeaders(recordResult);

        response.setHeaders(headerList);
        return response;
    }

    private List<HttpHeader> convertValidHeaders(com.torneno.core.data.Record recordResult)
    {
        // Stays empty when the record has no headers, so the response always gets a non-null list.
        List<HttpHeader> headerList = new ArrayList<>(0);
        com.torneno.core.data.Record[] headers = (com.torneno.core.data.Record[] ) recordResult.get("headers");

        if (headers != null)
        {
            for (com.torneno.core.data.Record header : headers)
            {
                HttpHeader headerCDT = new HttpHeader(extendedTypeService);
                headerCDT.setName((String) header.get("name"));
                headerCDT.setValue((String) header.get("value"));
                headerList.add(headerCDT);
            }

            // All headers are converted first so every blacklisted name is reported at once,
            // joined as for example "Set-Cookie; set-cookie".
            List<String> invalidHeaderNames = getInvalidResponseHeaderNames(headerList);
            if (!invalidHeaderNames.isEmpty())
            {
                throw new AppianRuntimeException(ErrorCode.WEBAPI_INVALID_HEADER_SET, StringUtils.join(invalidHeaderNames, "; "));
            }
        }

        return headerList;
    }

    /**
     * SailEndpointData class for wrapping data specific to
     * a Web API Eval.
     */
    static class WebApiEndpointData implements SailEndpointData  {
        private final EndpointType endpointType;
        /**
         * Cached on first use; the fields it is computed from are final, so the cache stays valid.
         */
        private Integer hashCode = null;
        private final String webApiUuid;
        private final String portalName;

        public WebApiEndpointData(String webApiUuid, String portalName){
            // A null or empty uuid is stored as "", so equals and hashCode can call methods on it.
            this.webApiUuid = com.torneno.core.expr.portable.string.Strings.isNullOrEmpty(webApiUuid)? "" : webApiUuid;
            // Any non-null portal name, even an empty one, makes this a portals endpoint.
            endpointType = (portalName != null)? EndpointType.PORTALS_WEB_API : EndpointType.WEB_API;
            this.portalName = portalName;
        }

        @Override
        public EndpointType getEndpointType(){
            return endpointType;
        }

        public String getWebApiUuid(){
            return webApiUuid;
        }

        public String getPortalName() {
            return portalName;
        }

        @Override
        public int hashCode() {
            if (hashCode == null) {
                // For example, the hash is 11 times the endpoint type hash plus the uuid hash;
                // portalName is left out, matching equals.
                hashCode = endpointType.hashCode();
                hashCode = (11 * hashCode) + webApiUuid.hashCode();

            }
            return hashCode;
        }

        @Override
        public boolean equals(Object o){
            if(!(o instanceof WebApiEndpointData)){
                return false;
            }
            WebApiEndpointData other = (WebApiEndpointData) o;
            // Portal name is not compared directly, but whether it was null still matters through
            // the endpoint type.
            return endpointType.equals(other.endpointType) &&
                webApiUuid.equals(other.webApiUuid);
        }

        @Override
        public String toString() {
            // The portal name part appears only when a portal name was supplied.
            return "WebApiEndpointData ID: [endpointType: " + endpointType + "; webApiUuid: " + webApiUuid +
                    ((portalName != null)? "; portalName:" + portalName
                            + "]" : "]");
        }

    }
}
